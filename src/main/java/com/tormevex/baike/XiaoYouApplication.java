/*
 * At process start this sets up the image viewer and the shared EToolApplication config. It turns
 * off Umeng's automatic activity tracking, since XiaoYouActivity reports pages itself. It keeps
 * itself for getInstance and fills UserConfig with the social login settings and the product name.
 * Two fonts are loaded from assets on first use and cached in static fields.
 */
package com.tormevex.baike;

import android.app.Application;
import android.graphics.Typeface;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.login.UserConfig;
import com.umeng.analytics.MobclickAgent;

public class XiaoYouApplication extends Application  {
    private static XiaoYouApplication xiaoYouApplication ;

    public void onCreate() {
        super.onCreate();

        ImageViewerHelper.initialImageViewConfig(this.getApplicationContext()) ;
        EToolApplication.initConfig(this);
        MobclickAgent.openActivityDurationTrack(false) ;
        
        xiaoYouApplication = this;
        
        UserConfig.QQ_APP_ID = "YOUR_QQ_APP_ID" ;
        UserConfig.QQ_APP_KEY = "YOUR_QQ_APP_KEY" ;
        UserConfig.QQ_SCOPE = "all" ;
        UserConfig.WX_APP_ID = "YOUR_WX_APP_ID";
        UserConfig.WX_SECRET_KEY = "YOUR_WX_SECRET_KEY";
        UserConfig.product = "baike" ;
    }
    
    /**
     * Returns null until onCreate has run.
     */
    public static XiaoYouApplication getInstance() {
        return xiaoYouApplication;
	}

    static Typeface typeFace ;
    
    static Typeface typeFaceRobotLight ;
	/**
	 * The font is created on the first call and reused after that; the Roboto getter below works
	 * the same way.
	 */
	public Typeface getTypeFace() {
		if (typeFace == null) {
			typeFace = Typeface.createFromAsset(getAssets(), "fonts/segoeui.ttf");
		}
		return typeFace;
	}
	
	public Typeface getTypeFaceRobotLight() {
		if (typeFaceRobotLight == null) {
			typeFaceRobotLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		}
		return typeFaceRobotLight;
	}

}
