/*
 * Maps a JSON object whose keys are the digits "1" to "8" onto eight slots, and parses each slot
 * into the nested CreditsEntity. Fastjson binds by the @JSONField names, so the field names
 * credits1 to credits8 never appear in the JSON itself. A key outside 1 to 8 is bound to no field,
 * and a key that is absent leaves its slot null. The object is filled through its setters and read
 * back through its getters, with no checks in between.
 */
package com.telsalia.fish.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ExtCreditsEntity {

    /**
     * The name attribute binds JSON key "1" to credits1, and each of the following annotations
     * does the same for its own digit. Changing a name here changes which key fills that slot.
     */
    @JSONField(name = "1")
    private CreditsEntity credits1;
    @JSONField(name = "2")
    private CreditsEntity credits2;
    @JSONField(name = "3")
    private CreditsEntity credits3;
    @JSONField(name = "4")
    private CreditsEntity credits4;
    @JSONField(name = "5")
    private CreditsEntity credits5;
    @JSONField(name = "6")
    private CreditsEntity credits6;
    @JSONField(name = "7")
    private CreditsEntity credits7;
    @JSONField(name = "8")
    private CreditsEntity credits8;

    public void setCredits1(CreditsEntity credits1) {
        this.credits1 = credits1;
    }

    public void setCredits2(CreditsEntity credits2) {
        this.credits2 = credits2;
    }

    public void setCredits3(CreditsEntity credits3) {
        this.credits3 = credits3;
    }

    public void setCredits4(CreditsEntity credits4) {
        this.credits4 = credits4;
    }

    public void setCredits5(CreditsEntity credits5) {
        this.credits5 = credits5;
    }

    public void setCredits6(CreditsEntity credits6) {
        this.credits6 = credits6;
    }

    public void setCredits7(CreditsEntity credits7) {
        this.credits7 = credits7;
    }

    public void setCredits8(CreditsEntity credits8) {
        this.credits8 = credits8;
    }

    public CreditsEntity getCredits1() {
        return credits1;
    }

    public CreditsEntity getCredits2() {
        return credits2;
    }

    public CreditsEntity getCredits3() {
        return credits3;
    }

    public CreditsEntity getCredits4() {
        return credits4;
    }

    public CreditsEntity getCredits5() {
        return credits5;
    }

    public CreditsEntity getCredits6() {
        return credits6;
    }

    public CreditsEntity getCredits7() {
        return credits7;
    }

    public CreditsEntity getCredits8() {
        return credits8;
    }

    /**
     * One entry stored under a numbered key. Every field stays null when its key is missing,
     * because nothing here sets defaults.
     */
    public static class CreditsEntity {
        private String img;
        private String title;
        private String unit;
        /**
         * ratio keeps the raw text it arrived as. Parse it before doing any arithmetic:
         * Double.parseDouble throws NumberFormatException on text that is not a number.
         */
        private String ratio;
        /**
         * These three fields are typed Object, so fastjson stores whatever JSON value arrives
         * (number, string or boolean) without converting it. Check the runtime type, for example
         * with instanceof, before using the value.
         */
        private Object showinthread;
        private Object allowexchangein;
        private Object allowexchangeout;

        public void setImg(String img) {
            this.img = img;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        public void setShowinthread(Object showinthread) {
            this.showinthread = showinthread;
        }

        public void setAllowexchangein(Object allowexchangein) {
            this.allowexchangein = allowexchangein;
        }

        public void setAllowexchangeout(Object allowexchangeout) {
            this.allowexchangeout = allowexchangeout;
        }

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getUnit() {
            return unit;
        }

        public String getRatio() {
            return ratio;
        }

        public Object getShowinthread() {
            return showinthread;
        }

        public Object getAllowexchangein() {
            return allowexchangein;
        }

        public Object getAllowexchangeout() {
            return allowexchangeout;
        }
    }
}
