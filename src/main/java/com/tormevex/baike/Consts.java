/*
 * Shared constants: Weixin app IDs, numeric codes for user types and for product, image-viewer and
 * login requests, user-type strings, and the two talk-type keys.
 */
package com.tormevex.baike;

public class Consts {

    public final static String APP_ID_WEIXIN_TEST = "WEIXIN_TEST_APP_ID_PLACEHOLDER";
    public final static String APP_ID_WEIXIN_SIGNED = "WEIXIN_SIGNED_APP_ID_PLACEHOLDER";

    /**
     * The codes 10001, 10002, 10004 and 10006 through 10009 are all distinct.
     */
    public final static int USER_TYPE_SELLER_CODE = 10001;
    public final static int USER_TYPE_BUYER_CODE = 10002;
    public final static int USER_TYPE_ADDRESS_CODE = 10004;

    public final static String USER_TYPE_SELLER = "seller";
    public final static String USER_TYPE_BUYER = "buy";

    public final static int ADD_PRODUCT = 10009;
    public final static int IMAGEVIEWER_IMAGE_PICKER = 10006;
    public final static int IMAGEVIEWER_IMAGE_DETAIL = 10007;
    public final static int USER_TYPE_LOGIN_CODE = 10008;

    public final static String TALK_TYPE_P2P = "p2p";
    public final static String TALK_TYPE_LIVEROOM = "group";
}
