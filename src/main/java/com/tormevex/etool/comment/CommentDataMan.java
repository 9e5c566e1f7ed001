/*
 * A lazily created singleton that builds comment-service request URLs and passes each one to the
 * inherited handle() together with a converter. That converter turns the response JSON into the
 * object given to the listener. The two list queries parse the JSON with Gson into a map and then
 * use ReflectionUtil to build a List<Comment>, returning null if parsing fails. The summary query
 * yields the count as a string that defaults to "0". addComment yields the response as a map.
 */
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

    /**
     * Synchronized so two threads making the first call cannot create two instances.
     */
    public synchronized static CommentDataMan getCommentDataMan() {
        if (commentDataMan == null) {
            commentDataMan = new CommentDataMan();
        }
        return commentDataMan;
    }

    public void listMyComment(String openId, String loginType,String source, HttpModuleHandleListener httpModuleHandleListener) {
        // The values are concatenated into the query string as given, and the query always asks
        // for the first 100 records starting at 0.
        String url = "http://comment.example/commentapi/api.s?h=QueryMyCommentHandler&openId="+openId+"&source="+source+"&loginType="+loginType+"&from=0&size=100";
        Map<String, String> params = new HashMap<String, String>();
        // The params map is empty because every argument is already in the URL.
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<Comment> comments=new ArrayList<Comment>();
                try {
                    Map map = EToolMan.getManager().getGson().fromJson(json, HashMap.class);
                    comments = ReflectionUtil.fillMapByReflect(Comment.class,map);
                } catch (Exception e) {
                    // null is the failure signal. CommentActivity checks for it and keeps the
                    // comments it already shows.
                    comments = null;
                }
                return comments;
            }
        });
    }
    /**
     * Same request shape as listMyComment, but it selects by target id and source instead of by
     * user.
     */
    public void listComment(Long id,String source, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=QueryCommentHandler&targetId="+id+"&source="+source+"&from=0&size=100";
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<Comment> comments=new ArrayList<Comment>();
                try {
                    Map map = EToolMan.getManager().getGson().fromJson(json, HashMap.class);
                    comments = ReflectionUtil.fillMapByReflect(Comment.class,map);
                } catch (Exception e) {
                    comments = null;
                }
                return comments;
            }
        });
    }

    public void listCommentSummary(Long id,String source, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=QueryCommentSummaryHandler&targetId="+id+"&source="+source;
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                String count = "0";
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // For {"count":5} this gives "5". A missing or non-integer count throws, and
                    // the result stays "0".
                    count=""+jsonObject.getInt("count");
                } catch (Exception e) {
                }
                return count;
            }
        });
    }

    public void addComment(Comment bean, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/commentapi/api.s?h=InsertCommentHandler";
        // Passes the Comment itself to handle() instead of a parameter map.
        handle(url, bean, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map map = null;
                try {
                    map = EToolMan.getManager().getGson().fromJson(json, HashMap.class);
                } catch (Exception e) {
                    // A parse failure yields an empty map, so this converter never returns null.
                    map = new HashMap();
                }
                return map;
            }
        });
    }

}
