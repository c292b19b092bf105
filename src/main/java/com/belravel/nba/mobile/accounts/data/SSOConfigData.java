package com.belravel.nba.mobile.accounts.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sign-in set-up that the backend gives: its workflows (signing in, creating a profile,
 * resetting a password), each a list of steps: a form with its fields and extra data, or a page.
 */
public class SSOConfigData {

    public enum WorkflowType { BELRAVEL_LOGIN, BELRAVEL_REGISTER, BELRAVEL_FORGOT_PASSWORD }

    public ArrayList<Workflow> workflows = new ArrayList<>();

    public static class Workflow implements Serializable {
        public WorkflowType type;
        public ArrayList<WorkflowStepConfig> steps = new ArrayList<>();
    }

    /** One step: the page at url, or a form with its fields and extra data (images, HTML, links). */
    public static class WorkflowStepConfig implements Serializable {
        public String url;
        public HashMap<String, Object> extraData = new HashMap<>();
        public HashMap<String, FormField> fields = new HashMap<>();
        public ArrayList<FormField> fieldList = new ArrayList<>();
    }

    public static class FormField implements Serializable {
        public String hint;
    }
}
