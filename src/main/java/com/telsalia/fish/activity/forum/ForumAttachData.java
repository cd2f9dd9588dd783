/*
 * Holds a parsed attachment-list reply: a hash, a tips string and the attachment entries, each
 * with an id, an image address and a selection flag. ForumAttachAdapter shows the ListBean entries
 * and treats a flag of "1" as selected. The class only maps fields; it keeps no state of its own.
 */
package com.telsalia.fish.activity.forum;

import java.util.List;

public class ForumAttachData {
    private String hash;
    private String tips;
    private List<ListBean> list;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private String aid;
        private String attachment;
        /**
         * Only "1" means selected; the adapter compares with "1".equals, so null or any other
         * value counts as unselected.
         */
        private String flag;

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getAttachment() {
            return attachment;
        }

        public void setAttachment(String attachment) {
            this.attachment = attachment;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }
    }
}
