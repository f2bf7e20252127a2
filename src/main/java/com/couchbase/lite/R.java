package com.couchbase.lite;

public final class R {

    public static final class string {

        public static final int app_name = 2131755035;

        private string() {
        }
    }

    public static final class raw {

        public static final int errors = 2131689472;

        private raw() {
        }
    }

    private R() {
    }
}
