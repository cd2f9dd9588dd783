/*
 * Bundles shared data into one object: a user id and three other strings, a version record, a set
 * of rule and help links, splash content, and lists for banners, icons, rules, tasks, notices and
 * forum posts. Each field is written by its setter and read by its getter with no checks. The
 * getters return the stored list objects themselves, so a caller that adds to or clears a returned
 * list changes this object's state. The four nested static classes are the value types for
 * version, links, banners and forum posts. All of their fields are strings except
 * VersionBean.code.
 */
package com.telsalia.fish.data;

import com.telsalia.fish.bean.CommonBean;
import com.telsalia.fish.bean.NoticeEntity;
import com.telsalia.fish.union.TaskListData;

import java.util.List;

/**
 * 公共数据
 */

public class CommonData {
    private String uid;    //用户UID
    private String game;
    /**
     * packet and splashAD are strings, not booleans, so compare them with equals. Using ==
     * compares references and can be false even for equal text.
     */
    private String packet;  //红包标志
    private String splashAD;    //开屏广告标志

    /**
     * version, ruleUrl and splash are single objects that stay null when the source does not
     * supply them. Read their fields only after a null check.
     */
    private VersionBean version;    //版本更新
    private CommonUrlBean ruleUrl;  //所有Url和服务协议
    private CommonBean splash;    //开屏数据
    /**
     * Each list field below stays null, not empty, when never set, because nothing here
     * initializes it. Iterate only after checking for null.
     */
    private List<BannerBean> banner;    //轮播数据
    private List<CommonBean> slider;    //侧边栏Icon
    private List<CommonBean> center;
    private List<CommonBean> bidding;
    /**
     * This rulePost is a list of CommonBean entries. CommonUrlBean has its own rulePost, which is
     * a single string. The two are separate values that only share a name.
     */
    private List<CommonBean> rulePost;  //发布规则
    private List<CommonBean> ruleAudit;    //审核规则
    private List<TaskListData.ListBean> task;    //任务数据
    private List<NoticeEntity> notice;    //通知数据
    private List<ForumBean> forum;    //论坛数据

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getPacket() {
        return packet;
    }

    public void setPacket(String packet) {
        this.packet = packet;
    }

    public String getSplashAD() {
        return splashAD;
    }

    public void setSplashAD(String splashAD) {
        this.splashAD = splashAD;
    }

    public VersionBean getVersion() {
        return version;
    }

    public CommonUrlBean getRuleUrl() {
        return ruleUrl;
    }

    public void setRuleUrl(CommonUrlBean ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }

    public CommonBean getSplash() {
        return splash;
    }

    public void setSplash(CommonBean splash) {
        this.splash = splash;
    }

    public List<BannerBean> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerBean> banner) {
        this.banner = banner;
    }

    public List<CommonBean> getSlider() {
        return slider;
    }

    public void setSlider(List<CommonBean> slider) {
        this.slider = slider;
    }

    public List<CommonBean> getCenter() {
        return center;
    }

    public void setCenter(List<CommonBean> center) {
        this.center = center;
    }

    public List<CommonBean> getBidding() {
        return bidding;
    }

    public void setBidding(List<CommonBean> bidding) {
        this.bidding = bidding;
    }

    public List<CommonBean> getRulePost() {
        return rulePost;
    }

    public void setRulePost(List<CommonBean> rulePost) {
        this.rulePost = rulePost;
    }

    public List<CommonBean> getRuleAudit() {
        return ruleAudit;
    }

    public void setRuleAudit(List<CommonBean> ruleAudit) {
        this.ruleAudit = ruleAudit;
    }

    public List<TaskListData.ListBean> getTask() {
        return task;
    }

    public void setTask(List<TaskListData.ListBean> task) {
        this.task = task;
    }

    public List<NoticeEntity> getNotice() {
        return notice;
    }

    public void setNotice(List<NoticeEntity> notice) {
        this.notice = notice;
    }

    public List<ForumBean> getForum() {
        return forum;
    }

    public void setForum(List<ForumBean> forum) {
        this.forum = forum;
    }

    /**
     * code is the only int in the version record, and it reads as 0 when never set. A comparison
     * against a positive number, such as 0 > 5, therefore yields false rather than an error.
     */
    public static class VersionBean {
        private int code;
        private String name;
        private String desc;
        private String url;
        /**
         * openBrowser and must are strings rather than booleans, so their meaning depends on the
         * exact text sent. Compare them with equals, and expect null when they are absent.
         */
        private String openBrowser;
        private String must;

        public void setCode(int code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setOpenBrowser(String openBrowser) {
            this.openBrowser = openBrowser;
        }

        public String getOpenBrowser() {
            return openBrowser;
        }

        public void setMust(String must) {
            this.must = must;
        }

        public String getMust() {
            return must;
        }
    }

    /**
     * Holds twelve independent link or rule strings, and any of them may be null. Nothing checks
     * that a value is a well-formed URL before it is stored.
     */
    public static class CommonUrlBean {
        private String agreement;   //用户协议链接
        private String privacy;     //隐私政策链接
        private String ruleCard;
        private String ruleRanking; //排行榜规则
        private String ruleFission; //裂变红包规则
        private String rulePost;    //发布规则
        private String ruleJoin;    //加入规则
        private String ruleCredit;  //流水规则
        private String ruleReport;  //数据规则
        private String ruleOrder;
        private String adviseUrl;   //意见反馈链接
        private String helpUrl;     //新手指南链接

        public String getAgreement() {
            return agreement;
        }

        public void setAgreement(String agreement) {
            this.agreement = agreement;
        }

        public String getPrivacy() {
            return privacy;
        }

        public void setPrivacy(String privacy) {
            this.privacy = privacy;
        }

        public String getRuleCard() {
            return ruleCard;
        }

        public void setRuleCard(String ruleCard) {
            this.ruleCard = ruleCard;
        }

        public String getRuleRanking() {
            return ruleRanking;
        }

        public void setRuleRanking(String ruleRanking) {
            this.ruleRanking = ruleRanking;
        }

        public String getRuleFission() {
            return ruleFission;
        }

        public void setRuleFission(String ruleFission) {
            this.ruleFission = ruleFission;
        }

        public String getRulePost() {
            return rulePost;
        }

        public void setRulePost(String rulePost) {
            this.rulePost = rulePost;
        }

        public String getRuleJoin() {
            return ruleJoin;
        }

        public void setRuleJoin(String ruleJoin) {
            this.ruleJoin = ruleJoin;
        }

        public String getRuleCredit() {
            return ruleCredit;
        }

        public void setRuleCredit(String ruleCredit) {
            this.ruleCredit = ruleCredit;
        }

        public String getRuleReport() {
            return ruleReport;
        }

        public void setRuleReport(String ruleReport) {
            this.ruleReport = ruleReport;
        }

        public String getRuleOrder() {
            return ruleOrder;
        }

        public void setRuleOrder(String ruleOrder) {
            this.ruleOrder = ruleOrder;
        }

        public String getAdviseUrl() {
            return adviseUrl;
        }

        public void setAdviseUrl(String adviseUrl) {
            this.adviseUrl = adviseUrl;
        }

        public String getHelpUrl() {
            return helpUrl;
        }

        public void setHelpUrl(String helpUrl) {
            this.helpUrl = helpUrl;
        }
    }

    /**
     * One carousel entry made of four strings. The getters and setters appear in a different order
     * from the fields, but each pair reads and writes only its own field.
     */
    public static class BannerBean {
        private String navTitle;
        private String navContent;
        private String navActivity;
        private String navIcon;

        public void setNavTitle(String navTitle) {
            this.navTitle = navTitle;
        }

        public void setNavContent(String navContent) {
            this.navContent = navContent;
        }

        public void setNavIcon(String navIcon) {
            this.navIcon = navIcon;
        }

        public String getNavTitle() {
            return navTitle;
        }

        public String getNavActivity() {
            return navActivity;
        }

        public void setNavActivity(String navActivity) {
            this.navActivity = navActivity;
        }

        public String getNavContent() {
            return navContent;
        }

        public String getNavIcon() {
            return navIcon;
        }
    }

    /**
     * All fields are strings, including the ids, so match posts by comparing tid with equals. The
     * class does not override equals, so two objects with the same tid are still unequal under
     * Object.equals.
     */
    public static class ForumBean {
        private String tid;
        private String authorid;
        private String subject;
        private String message;
        /**
         * views, replies and price arrive as strings, so displaying them needs no conversion, but
         * any arithmetic or numeric sort needs parsing. Integer.parseInt throws
         * NumberFormatException on null or non-digit text, and Integer.parseInt("1.5") also
         * throws, so a decimal price needs a decimal parser.
         */
        private String views;
        private String replies;
        private String price;
        /**
         * lastpost is kept as text in whatever format it was given and is not converted to a time
         * here.
         */
        private String lastpost;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getAuthorid() {
            return authorid;
        }

        public void setAuthorid(String authorid) {
            this.authorid = authorid;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getViews() {
            return views;
        }

        public void setViews(String views) {
            this.views = views;
        }

        public String getReplies() {
            return replies;
        }

        public void setReplies(String replies) {
            this.replies = replies;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getLastpost() {
            return lastpost;
        }

        public void setLastpost(String lastpost) {
            this.lastpost = lastpost;
        }
    }
}
