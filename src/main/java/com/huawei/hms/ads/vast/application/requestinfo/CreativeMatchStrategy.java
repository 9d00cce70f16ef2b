/*
 * Holds how a creative should be matched, as a CreativeMatchType, and optionally the expected
 * creative width and height.
 */
package com.huawei.hms.ads.vast.application.requestinfo;

public class CreativeMatchStrategy {
    private CreativeMatchType creativeMatchType;
    private Integer expectedCreativeHeight;
    private Integer expectedCreativeWidth;

    /**
     * With this constructor, width and height stay null. The int getters unbox them, so read them
     * only after they are set; only the height has a setter.
     */
    public CreativeMatchStrategy(CreativeMatchType type) {
        this.creativeMatchType = type;
    }

    public CreativeMatchStrategy(CreativeMatchType type, Integer width, Integer height) {
        this.creativeMatchType = type;
        this.expectedCreativeWidth = width;
        this.expectedCreativeHeight = height;
    }

    public CreativeMatchType getCreativeMatchType() {
        return this.creativeMatchType;
    }

    public int getExpectedCreativeHeight() {
        return this.expectedCreativeHeight;
    }

    public int getExpectedCreativeWidth() {
        return this.expectedCreativeWidth;
    }

    public void setExpectedCreativeHeight(int height) {
        this.expectedCreativeHeight = Integer.valueOf(height);
    }

    /**
     * Each type carries a fixed numeric code, 0 to 6 in declaration order, returned by getCode.
     */
    public enum CreativeMatchType {
        EXACT(0),
        SMART(1),
        UNKNOWN(2),
        ANY(3),
        LANDSCAPE(4),
        PORTRAIT(5),
        SQUARE(6);

        private final int code;

        CreativeMatchType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }


}
