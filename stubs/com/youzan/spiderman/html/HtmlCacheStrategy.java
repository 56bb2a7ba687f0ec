/*
 * Stand-in for the Youzan shop SDK, which no registry serves. Only the members that the
 * com.prisania.dpyouzan bridge calls.
 */
package com.youzan.spiderman.html;

public class HtmlCacheStrategy {

    private final long validTime;
    private final boolean enabled;

    private HtmlCacheStrategy(long validTime, boolean enabled) {
        this.validTime = validTime;
        this.enabled = enabled;
    }

    public static class Builder {

        private long validTime;
        private boolean enabled;

        public Builder htmlCacheValidTime(long validTime) {
            this.validTime = validTime;
            return this;
        }

        public Builder htmlCacheEnable(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public HtmlCacheStrategy build() {
            return new HtmlCacheStrategy(validTime, enabled);
        }
    }
}
