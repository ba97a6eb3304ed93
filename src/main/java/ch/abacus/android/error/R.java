package ch.abacus.android.error;

/**
 * Class holding references to localizable error message texts.
 */
public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public static final int action_cancel = 2131886136;

        public static final int action_ok = 2131886156;

        public static final int action_retry = 2131886164;

        public static final int action_show_more = 2131886169;

        public static final int descr_button_accept_input = 2131886394;

        public static final int descr_button_delete_input = 2131886395;

        public static final int error_call_failed = 2131886437;

        public static final int error_client_side_error = 2131886438;

        public static final int error_credentials_invalid = 2131886440;

        public static final int error_credentials_missing = 2131886441;

        public static final int error_credentials_not_verified = 2131886442;

        public static final int error_database = 2131886443;

        public static final int error_file_not_found = 2131886445;

        public static final int error_io_operation_failed = 2131886455;

        public static final int error_network_connect_failed = 2131886470;

        public static final int error_network_io_failed = 2131886471;

        public static final int error_network_io_timeout = 2131886472;

        public static final int error_network_lookup_failed = 2131886473;

        public static final int error_no_network = 2131886479;

        public static final int error_operation_canceled = 2131886485;

        public static final int error_out_of_memory = 2131886486;

        public static final int error_response_invalid = 2131886488;

        public static final int error_security_error = 2131886489;

        public static final int error_server_side_error = 2131886490;

        public static final int error_ssl_handshake_failed = 2131886491;

        public static final int error_ssl_key_invalid = 2131886492;

        public static final int error_ssl_peer_unverified = 2131886493;

        public static final int error_ssl_protocol_error = 2131886494;

        public static final int error_ssl_unknown_error = 2131886495;

        public static final int error_sync_completed_with_errors = 2131886496;

        public static final int error_sync_failed = 2131886497;

        public static final int error_title_call_failed = 2131886505;

        public static final int error_title_client_side_error = 2131886516;

        public static final int error_title_client_unauthorized = 2131886517;

        public static final int error_title_credentials_invalid = 2131886518;

        public static final int error_title_credentials_missing = 2131886519;

        public static final int error_title_server_side_error = 2131886541;

        public static final int error_unexpected = 2131886546;

    }

}
