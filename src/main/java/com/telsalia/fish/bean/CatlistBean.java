/*
 * Holds a name and a list of nested entries, each with its own fid and name. It is a two-level
 * holder with no logic.
 */
package com.telsalia.fish.bean;

import java.util.List;

public class CatlistBean {
    private String name;
    /**
     * Null until set, so callers iterating it should handle null as well as an empty list.
     */
    private List<ForumlistBean> forumlist;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ForumlistBean> getForumlist() {
        return forumlist;
    }

    public void setForumlist(List<ForumlistBean> forumlist) {
        this.forumlist = forumlist;
    }

    public static class ForumlistBean {
        private String fid;
        private String name;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
