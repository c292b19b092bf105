/*
 * Shows a sign-in screen for a single-sign-on workflow step and hands what the user enters to the
 * hosting AuthInfoGateLandingActivity. A WorkflowStepConfig travels in the fragment arguments, is
 * read in onCreate into a static field, and is saved again on state save. onCreateView uses its
 * extraData map for the optional background image and HTML blocks, and its fields map or fieldList
 * for the input hints. Button clicks and the terms link call back into the activity, which
 * onAttach stores and onDetach clears.
 */
package com.belravel.nba.mobile.accounts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nfl.bears.R;

public class AuthInfoGateLoginFragment extends Fragment {

    /**
     * Bundle key used both for the creation arguments and for the saved instance state.
     */
    public static final String ARGUMENT_CONFIG = "LoginFragment workflow config";

    /**
     * Static, so every instance of this fragment shares one value; each onCreate overwrites it.
     */
    private static SSOConfigData.WorkflowStepConfig config;
    private AuthInfoGateLandingActivity listener;

    private EditText emailEdit;
    private EditText passwordEdit;


    /**
     * Use this factory rather than the constructor, because onCreate reads the config back from
     * the arguments when there is no saved state.
     */
    public static AuthInfoGateLoginFragment newInstance(SSOConfigData.WorkflowStepConfig config) {
        AuthInfoGateLoginFragment fragment = new AuthInfoGateLoginFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_CONFIG, config);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state wins over the arguments, so a config restored by onSaveInstanceState is used
        // after the fragment is recreated.
        if (savedInstanceState != null) {
            config = (SSOConfigData.WorkflowStepConfig) savedInstanceState.getSerializable(ARGUMENT_CONFIG);
        } else {
            config = (SSOConfigData.WorkflowStepConfig) getArguments().getSerializable(ARGUMENT_CONFIG);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keep the workflow config so onCreate can restore it
        outState.putSerializable(ARGUMENT_CONFIG, config);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View gateLayout = inflater.inflate(R.layout.auth_info_gate_login_fragment, container, false);

        // Background Image
        if (config != null && config.extraData != null && config.extraData.get("background_image_url") != null) {
            ImageView backgroundImage = gateLayout.findViewById(R.id.background_image);
            Picasso.get().load(config.extraData.get("background_image_url").toString()).into(backgroundImage);
        }

        // Header HTML
        WebView headerWebView = gateLayout.findViewById(R.id.header_webview);
        // Needs a non-null, non-empty entry; otherwise the WebView is hidden so it takes no space.
        if (config != null && config.extraData != null && config.extraData.get("header_html") != null && !TextUtils.isEmpty(config.extraData.get("header_html").toString())) {
            headerWebView.setVisibility(View.VISIBLE);
            headerWebView.loadData(config.extraData.get("header_html").toString(), "text/html", "utf-8");
        } else {
            headerWebView.setVisibility(View.GONE);
        }

        this.emailEdit = gateLayout.findViewById(R.id.input_email);
        // Email input hint
        if (config.fields.containsKey("account")) {
            SSOConfigData.FormField emailField = config.fields.get("account");
            if ((emailField != null) && !TextUtils.isEmpty(emailField.hint)) {
                emailEdit.setHint(emailField.hint);
            }
        }
        else if (config.fieldList.size() > 0) {
            SSOConfigData.FormField emailConfig = config.fieldList.get(0);
            if (!TextUtils.isEmpty(emailConfig.hint)) {
                emailEdit.setHint(emailConfig.hint);
            }
        }

        this.passwordEdit = gateLayout.findViewById(R.id.input_passwd);
        // Password input hint
        if (config.fields.containsKey("password")) {
            SSOConfigData.FormField passwordField = config.fields.get("password");
            if ((passwordField != null) && !TextUtils.isEmpty(passwordField.hint)) {
                passwordEdit.setHint(passwordField.hint);
            }
        }
        else if (config.fieldList.size() > 1) {
            SSOConfigData.FormField passwordConfig = config.fieldList.get(1);
            if (!TextUtils.isEmpty(passwordConfig.hint)) {
                passwordEdit.setHint(passwordConfig.hint);
            }
        }

        View forgotPassword = gateLayout.findViewById(R.id.forgot_passwd);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.startForgotPassword();
            }
        });

        emailEdit.setOnEditorActionListener(null);

        passwordEdit.setOnEditorActionListener(null);

        TextView loginBtn = gateLayout.findViewById(R.id.login_button);
        loginBtn.setText("SIGN IN");
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin();
            }
        });

        TextView registerBtn = gateLayout.findViewById(R.id.register_button);
        registerBtn.setText("CREATE MY PROFILE");
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The registration workflow is looked up at click time and then passed to the
                // activity.
                SSOConfigData.Workflow registration = BelravelAccountManager.getWorkflow(SSOConfigData.WorkflowType.BELRAVEL_REGISTER);

                listener.startBelravelRegistration(registration);
            }
        });

        TextView tAndC = gateLayout.findViewById(R.id.t_and_c);
        // The link is shown only when both the label and the URL entries are present, since the
        // click handler passes both to the activity.
        if (config != null && config.extraData != null && config.extraData.get("terms_and_conditions_label") != null && config.extraData.get("terms_and_conditions_url") != null) {
            tAndC.setVisibility(View.VISIBLE);
            final String label = config.extraData.get("terms_and_conditions_label").toString();
            tAndC.setText(label);
            final String url = config.extraData.get("terms_and_conditions_url").toString();
            tAndC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickThroughListener(url, label);
                }
            });
        } else {
            tAndC.setVisibility(View.GONE);
        }

        WebView tAndCWebView = gateLayout.findViewById(R.id.t_and_c_webview);
        if (config != null && config.extraData != null && config.extraData.get("terms_and_conditions_html") != null && !TextUtils.isEmpty(config.extraData.get("terms_and_conditions_html").toString())) {
            tAndCWebView.setVisibility(View.VISIBLE);
            tAndCWebView.loadData(config.extraData.get("terms_and_conditions_html").toString(), "text/html", "utf-8");
        } else {
            tAndCWebView.setVisibility(View.GONE);
        }

        // Footer HTML
        WebView footerWebView = gateLayout.findViewById(R.id.footer_webview);
        if (config != null && config.extraData != null && config.extraData.get("footer_html") != null && !TextUtils.isEmpty(config.extraData.get("footer_html").toString())) {
            footerWebView.setVisibility(View.VISIBLE);
            footerWebView.loadData(config.extraData.get("footer_html").toString(), "text/html", "utf-8");
        } else {
            footerWebView.setVisibility(View.GONE);
        }

        return gateLayout;
    }

    /**
     * Call only after onCreateView, because the EditText fields are assigned there.
     */
    public void clearForm(boolean email, boolean password) {
        if (email) {
            emailEdit.setText("");
        }

        if (password) {
            passwordEdit.setText("");
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The host must be this specific activity type, because the fragment calls its
        // requestLogin, startForgotPassword, startBelravelRegistration and onClickThroughListener
        // methods.
        if (activity instanceof AuthInfoGateLandingActivity) {
            listener = (AuthInfoGateLandingActivity) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement MyListFragment.OnItemSelectedListener");
        }
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        DLog.v("SSO", "Setting description in onActivityCreated");
        // Runs after onCreateView, so emailEdit is already set when it takes focus.
        emailEdit.requestFocus();
    }

    /**
     * Sends the raw field text with no validation; validate() is a separate call.
     */
    public void requestLogin() {
        String username = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        listener.requestLogin(username, password);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference releases the activity. Clicks that arrive after detach would find
        // listener null.
        listener = null;
    }

    /**
     * The password is checked first, then the email. The regex must match the whole text: at least
     * one digit, one lowercase and one uppercase letter, and a total length of 8 to 20. For
     * example, "Passw0rd" passes, while "password1" fails because it has no uppercase letter.
     */
    public boolean validate() {
        if (!passwordEdit.getText().toString().matches("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})")) {
            return false;
        }

        // After the password passes, the email text must fully match Android's EMAIL_ADDRESS
        // pattern for validate to return true.
        if (!android.util.Patterns.EMAIL_ADDRESS
                .matcher(emailEdit.getText().toString())
                .matches()) {
            return false;
        }

        return true;
    }

    public static boolean DEBUG = false;
}
