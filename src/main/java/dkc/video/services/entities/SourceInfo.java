/*
 * Describes one source: an enabled flag, a name and optional Details. Details holds a url, label,
 * referer, user agent and language. Those strings start as "" except url, which, like details,
 * stays null until set. setCookies and setHeaders accept values but store nothing.
 */
package dkc.video.services.entities;

public class SourceInfo {
    private boolean enabled = false;
    private String name = "";
    private Details details;

    public SourceInfo() {
    }

    /**
     * This constructor leaves name as "".
     */
    public SourceInfo(boolean status, Details details) {
        this.enabled = status;
        this.details = details;
    }

    public String getName() {
        return name;
    }

    public Details getDetails() {
        return details;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A static nested class, so it can be built and filled without a SourceInfo.
     */
    public static class Details {
        private String url;
        private String label = "";
        private String referer = "";
        private String userAgent = "";
        private String language = "";

        public Details() {
        }

        public String getUserAgent() {
            return userAgent;
        }

        public String getReferer() {
            return referer;
        }

        public String getUrl() {
            return url;
        }

        public String getLanguage() {
            return language;
        }

        public String getLabel() {
            return label;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        public void setReferer(String referer) {
            this.referer = referer;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Both this method and setHeaders have empty bodies, so cookies and headers passed in are
         * dropped.
         */
        public void setCookies(String cookies) {
        }

        public void setHeaders(String headers) {
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
