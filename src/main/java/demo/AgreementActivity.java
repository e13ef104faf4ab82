package demo;

import demo.common.Constants;

/**
 * Shows the user agreement page, the same way PrivateActivity shows the privacy policy.
 */
public class AgreementActivity extends PrivateActivity {

    @Override
    protected String pageUrl() {
        return Constants.agreementUrl;
    }
}
