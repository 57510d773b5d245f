/*
 * Collects the name and mobile number of the person being authorised, in one of two kinds:
 * permanent or temporary. newInstance stores the kind as a fragment argument. onCreate rejects a
 * missing or unknown kind, and onViewCreated uses it to show the tip view only for the temporary
 * kind. A host later calls getNameAndPhone, which validates the fields and returns them as a pair
 * or null. That call needs the view to exist, because the edit texts are looked up in
 * onViewCreated.
 */
package com.dortaria.backhome.household.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dortaria.backhome.fragment.BaseFragment;
import com.dortaria.backhome.util.PatternUtil;
import com.dpower.st.owner.R;

public class AuthFragment extends BaseFragment {

    public static final String TYPE_PERMANENT = "permanent";
    public static final String TYPE_TEMPORARY = "temporary";

    @StringDef({TYPE_PERMANENT, TYPE_TEMPORARY})
    @interface AuthType {
    }

    private EditText nameEditText, phoneEditText;

    private String type;

    /**
     * Always create the fragment through this method; a fragment built with the bare constructor
     * has no arguments and fails in onCreate.
     */
    public static AuthFragment newInstance(@AuthType String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        AuthFragment fragment = new AuthFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) throw new IllegalArgumentException("should pass the parameter");
        type = bundle.getString("type");
        // Only the two declared constants pass; an empty or any other string stops creation at
        // once instead of leaving the tip view in an undefined state.
        if (TextUtils.isEmpty(type) || (!TextUtils.equals(type, TYPE_PERMANENT) && !TextUtils.equals
                (type, TYPE_TEMPORARY)))
            throw new IllegalArgumentException("the type parameter must be TYPE_PERMANENT or " +
                    "TYPE_TEMPORARY");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View rootView = getView();
        if (rootView == null) throw new NullPointerException("root view cannot be null");
        nameEditText = rootView.findViewById(R.id.et_name);
        phoneEditText = rootView.findViewById(R.id.et_phone);
        View tipView = rootView.findViewById(R.id.tv_tip);
        // The tip is shown only for temporary authorisations and removed from layout (GONE) for
        // permanent ones.
        if (TextUtils.equals(type, TYPE_TEMPORARY)) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * validate the inputs on the fragment
     *
     * @return true if inputs is valid;
     * false if not;
     */
    private boolean validateInputs() {
        //verify the name editText
        if (TextUtils.isEmpty(nameEditText.getText().toString())) {
            // Checks stop at the first failing field, so the user sees a single toast, and focus
            // moves to the field to correct.
            showShortToast("请输入对方的真实姓名");
            nameEditText.requestFocus();
            return false;
        }

        //verify the phone editText
        String phoneNumber = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            showShortToast("请输入对方的手机号码");
            phoneEditText.requestFocus();
            return false;
        }
        // A non-empty number must still pass PatternUtil.isMobile before the inputs count as
        // valid.
        if (!PatternUtil.isMobile(phoneNumber)) {
            showShortToast("请输入正确的手机号码");
            phoneEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * call this method to get the person's name and phone number what the user input
     */
    public Pair<String, String> getNameAndPhone() {
        // A null result means a check failed and its toast has already been shown, so callers must
        // test for null before reading the pair.
        return validateInputs() ? Pair.create(nameEditText.getText().toString(), phoneEditText.getText().toString()) : null;
    }
}
