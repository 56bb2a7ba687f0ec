package tal.auth.fusion.tal_device_sdk;

public final class R {

    private R() {
    }

    public static final class string {

        public static final int tal_device_app_name = 0x7f0d00c5;

        private string() {
        }
    }
}
