package com.tormevex.etool.comment;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentDataMan extends SuperDataMan {
    private static CommentDataMan commentDataMan;

    private CommentDataMan() {

    }

    public synchronized static CommentDataMan getCommentDataMan() {
        if (commentDataMan == null) {
            commentDataMan = new CommentDataMan();
        }
        return commentDataMan;
    }

    public void listMyComment(String openId, String loginType,String source, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=QueryMyCommentHandler&openId="+openId+"&source="+source+"&loginType="+loginType+"&from=0&size=100";
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<Comment> acticles=new ArrayList<Comment>();
                try {
                    Class c = Comment.class;

                    Map map = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(c,map);
                } catch (Exception e) {
                    acticles = null;
                }
                return acticles;
            }
        });
    }
    public void listComment(Long id,String appName, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=QueryCommentHandler&targetId="+id+"&source="+appName+"&from=0&size=100";
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<Comment> acticles=new ArrayList<Comment>();
                try {
                    Class c = Comment.class;

                    Map map = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(c,map);
                } catch (Exception e) {
                    acticles = null;
                }
                return acticles;
            }
        });
    }

    public void listCommentSummary(Long id,String appName, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=QueryCommentSummaryHandler&targetId="+id+"&source="+appName;
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                String count = "0";
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int counts = jsonObject.getInt("count");
                    count=""+counts;
                } catch (Exception e) {
                }
                return count;
            }
        });
    }

    public void addComment(Comment bean, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=InsertCommentHandler";
        handle(url, bean, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map map = null;
                try {
                    map = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                } catch (Exception e) {
                    map = new HashMap();
                }
                return map;
            }
        });
    }

}
