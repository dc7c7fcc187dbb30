package com.calvira.sdk.util.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.calvira.sdk.entity.UserInfo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Input and device checks. The check*Vaild methods return an error message, or "" when the value
 * is valid.
 */
public class CheckUtil {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");

    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");

    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the text is null or empty.
     */
    public static boolean checkNull(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean checkEmailValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * A verification code has 4 to 6 digits.
     */
    public static String checkCodeVaild(String code) {
        if (StringUtils.isNull(code)) {
            return "请输入验证码";
        }
        if (!CODE.matcher(code).matches()) {
            return "验证码格式错误";
        }
        return "";
    }

    /**
     * A password has 6 to 20 characters and no white space.
     */
    public static String checkPasswdVaild(String password) {
        if (StringUtils.isNull(password)) {
            return "请输入密码";
        }
        if (!PASSWORD.matcher(password).matches()) {
            return "密码须为6-20位字符，不能包含空格";
        }
        return "";
    }

    /**
     * A registered account name has 6 to 20 letters or digits.
     */
    public static String checkNomalAccountVaild(String account) {
        if (StringUtils.isNull(account)) {
            return "请输入账号";
        }
        if (!ACCOUNT.matcher(account).matches()) {
            return "账号须为6-20位字母或数字";
        }
        return "";
    }

    /**
     * A login account is a mobile number, an email address or a registered account name.
     */
    public static String checkAccountVaild(String account) {
        if (StringUtils.isNull(account)) {
            return "请输入账号";
        }
        if (isPhoneNumberValid(account) || checkEmailValid(account) || ACCOUNT.matcher(account).matches()) {
            return "";
        }
        return "账号格式错误";
    }

    /**
     * True when there is no user to use: no UserInfo or no login name.
     */
    public static boolean checkUserInfo(UserInfo userInfo) {
        return userInfo == null || StringUtils.isNull(userInfo.getLoginName());
    }

    /**
     * Drops white space typed or pasted into each field. Filters the field already has are kept.
     */
    public static void inputFilterSpace(EditText... editTexts) {
        InputFilter noSpace = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (!Character.isWhitespace(source.charAt(i))) {
                        kept.append(source.charAt(i));
                    }
                }
                return kept.length() == end - start ? null : kept.toString();
            }
        };
        for (EditText editText : editTexts) {
            InputFilter[] filters = editText.getFilters();
            InputFilter[] withNoSpace = Arrays.copyOf(filters, filters.length + 1);
            withNoSpace[filters.length] = noSpace;
            editText.setFilters(withNoSpace);
        }
    }

    /**
     * "100" when the device has no light sensor (an emulator sign), else "101".
     */
    public static String notHasLightSensorManager(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm == null || sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null ? "100" : "101";
    }

    /**
     * "100" when the ro.product.cpu.abi property names an x86 CPU (an emulator sign), else "101".
     */
    public static String checkAbiByProp() {
        return getSystemProperty("ro.product.cpu.abi").contains("x86") ? "100" : "101";
    }

    /**
     * "100" when the gsm.version.baseband property is empty (no radio, an emulator sign), else
     * "101".
     */
    public static String checkBandInfo() {
        return getSystemProperty("gsm.version.baseband").isEmpty() ? "100" : "101";
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
