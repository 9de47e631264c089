/*
 * Static helpers shared across the app: string values stored in a private preferences file named
 * after the app, alert dialogs and toasts, checks on form input, masking and trimming of strings,
 * reading error bodies from Retrofit responses, a birthday date picker, and ZXing barcode and QR
 * bitmaps. Barcode bitmaps are cached as JPEG files in a Barcodes folder, and the load helpers
 * read that cache before drawing a new bitmap. The public static fields hold session values and
 * URL lists for the whole process. setUrlMap must run before checkCanGoBack, which reads the
 * arrays it fills.
 */
package com.lanvizo.okpay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lanvizo.solrito.SolritoMemberCenterActivity;
import com.lanvizo.okpay.R;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.api.model.CardList;
import com.lanvizo.solrito.api.model.Profile;
import com.lanvizo.okpay.callback.ResultCallback;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;

import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.solrito.util.AppUtils;

import retrofit2.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

public class OkpayUtils {

    /**
     * Preference keys for setSharedPreference and getSharedPreference. The stored key is the
     * constant's string value, which can differ from the constant's name; for example,
     * PREFENENCE_MEMBERID stores under "member_id".
     */
    public static final String PREFENENCE_LOGOUT = "LOGOUT";

    public static final String PREFENENCE_Shortcut = "Shortcut";
    public static final String PREFENENCE_CardToken = "CardToken";
    public static final String PREFENENCE_CardNo = "CardNo";
    public static final String PREFENENCE_BankNo = "BankNo";
    public static final String PREFENENCE_Account = "Account";

    public static final String PREFENENCE_StoreNamee = "StoreName";
    public static final String PREFENENCE_Amount = "Amount";
    public static final String PREFENENCE_ReturnCode = "ReturnCode";

    public static final String PREFENENCE_PaymentId = "PaymentId";

    public static final String PREFENENCE_ReturnMsg = "ReturnMsg";
    public static final String PREFENENCE_PayTime = "PayTime";
    public static final String PREFENENCE_PayResultUrl = "PREFENENCE_PayResultUrl";
    public static final String PREFENENCE_ServiceTradeNo = "ServiceTradeNo";
    public static final String PREFENENCE_ECOrderNo = "ECOrderNo";
    public static final String PREFENENCE_Payendtime = "PREFENENCE_Payendtime";

    public static final String PREFENENCE_HASHPWD = "HASHPWD";

    public static final String PREFENENCE_MEMBERID = "member_id";
    public static final String PREFENENCE_EXPIRED_AT = "expired_at";

    public static final String PREFENENCE_CONNECT_TOKEN = "connect_token";

    public static final String PREFENENCE_OKPAY_ACCOUNT = "okpayaccount";
    public static final String PREFENENCE_OKPAY_FCM_TOKEN = "okpayfcm_token";

    public static final String TAG_VERSION_NAME = "version_name";
    public static final String TAG_TITLE = "title";
    public static final String TAG_DATA = "data";


    public static final String INTENT_RELOAD = "reload";

    public static final String PREFENENCE_BARCODE = "barcode";
    public static final String PREFENENCE_CODE = "code";

    /**
     * Mutable session state for the whole process. This class never writes these fields to
     * preferences, so they last only as long as the process.
     */
    public static String mCode;
    public static String mOPAccount;
    public static String mConnect_token;
    public static String mCapcha;
    public static String mExpiredAt;
    public static String mMemberID;
    public static String mEncData;
    public static String mAccount;
    public static Profile mUserProfile;

    /**
     * Starts as true; this class never changes it.
     */
    public static boolean mIsFromLauncher = true;
    public static List<CardList> mCardList;
    /**
     * Both arrays stay null until setUrlMap fills them from resources; checkCanGoBack loops over
     * both.
     */
    public static String[] mOKUrlArray;
    public static String[] mPaymentUrlArray;

    /**
     * Uses the same file name as getSharedPreference, so values written here can be read there.
     * Mode 0 equals MODE_PRIVATE, and commit writes to disk before returning.
     */
    public static void setSharedPreference(Context context, String strKey, String strValue) {

        SharedPreferences settings = context
                .getSharedPreferences(context.getResources()
                        .getString(R.string.app_name), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(strKey, strValue);
        editor.commit();
    }


    /**
     * Returns "" when the key is missing, so callers cannot tell a missing key from a stored empty
     * string.
     */
    public static String getSharedPreference(Context context, String strKey) {
        SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        return pref.getString(strKey, "");
    }

    /**
     * A dialog with one button that the user cannot dismiss by touching outside it. The button's
     * listener does nothing, so pressing it only closes the dialog.
     */
    public static void showAlert(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Same dialog with a title; the caller's listener runs when the single button is pressed and
     * may be null.
     */
    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("確定", clickListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fixed title and message for the already-registered account case; only the button behaviour
     * comes from the caller.
     */
    public static void showAlert(Context context, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("此帳號已註冊");
        builder.setCancelable(false);
        builder.setMessage("點擊[取消]輸入其他手機號碼或[忘記密碼]查詢");
        builder.setPositiveButton("確定", clickListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 將dip或dp值轉換為px值，保證尺寸大小不變
     */
    public static float convertDpToPixel(float dp, Context context) {
        // Multiplies by the screen density; for example, 10 dp at density 2.0 gives 20 px.
        return dp * getDensity(context);
    }

    /**
     * Inverse of convertDpToPixel; for example, 20 px at density 2.0 gives 10 dp.
     */
    public static float convertPixelToDp(float px, Context context) {
        return px / getDensity(context);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The whole string must match Patterns.EMAIL_ADDRESS. A failure also shows a toast, so this
     * check has a visible side effect.
     */
    public static boolean isValidEmail(Context context, String target) {
        boolean isValid = false;

        if (Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
            isValid = true;
        } else {
            showErrorToast(context, "您輸入的email格式不正確");
        }
        return isValid;
    }



    /**
     * Accepts non-empty input that either has a character taking more than one byte in the default
     * charset, or is made only of ASCII letters and digits. For example, "ab12" passes the regex,
     * a CJK character passes because its UTF-8 form has three bytes, and "a b" fails. Every
     * failure, empty or not, shows the same toast.
     */
    public static boolean isValidInput(Context context, String input) {
        boolean isValid = false;

        if (!TextUtils.isEmpty(input)) {
            if (input.getBytes().length != input.length()) {
                isValid = true;
            } else if (input.matches("^[a-zA-Z0-9]*$")) {
                isValid = true;
            }
        }

        if (!isValid) {
            Toast.makeText(context, "欄位不得為空", Toast.LENGTH_LONG).show();
        }


        return isValid;
    }

    /**
     * Equality is checked first; if the two strings differ, only the mismatch toast appears and
     * the result is false. Equal strings must then match the rule: 6 to 12 ASCII letters or
     * digits, with at least one letter and one digit. For example, "abc123" passes, "abcdef" fails
     * for lacking a digit, and "abc12" fails as too short.
     */
    public static boolean checkPassword(Context context, String pwd, String confirmpwd) {
        boolean isValidPwd = pwd.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,12}$");
        boolean isValidConfirmPwd = confirmpwd.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,12}$");
        boolean result = false;
        if (pwd.contentEquals(confirmpwd)) {
            if (isValidPwd && isValidConfirmPwd) {
                result = true;
            }
            if (!result) {
                Toast.makeText(context, "密碼應為6-12位英數字混合", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "密碼不一致", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Anything Double.parseDouble accepts counts as numeric, such as " 1.5 ", "1e3" or "NaN". Only
     * NumberFormatException is caught, so a null str throws NullPointerException.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }


    public static void showErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the single-button showAlert, so the dialog has no title and no listener.
     */
    public static void showWebViewAlert(Context context, String message) {
        showAlert(context, message);
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to Barcodes/<barcodeNumber>.jpg. An existing file
     * is left untouched, so to replace a cached image, call delBarcodeFromFile first.
     */
    public static void saveBarcodeToFile(Context context, String barcodeNumber, Bitmap bm) {

        final File fileObj = getFileObject(context);
        if (!fileObj.mkdirs()) {
            fileObj.mkdirs();
        }
        // Save, delete and get all build the same "<barcodeNumber>.jpg" name in the same folder.
        final String framePath = barcodeNumber + ".jpg";
        final File file = new File(fileObj, framePath);
        FileOutputStream fos = null;
        if (!file.exists()) {
            try {
                fos = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the cached image if it exists; a missing file is ignored.
     */
    public static void delBarcodeFromFile(Context context, String barcodeNumber) {
        final File fileObj = getFileObject(context);
        final String framePath = barcodeNumber + ".jpg";
        final File file = new File(fileObj, framePath);

        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * Returns null when no cached file exists, and also when BitmapFactory cannot decode the file.
     * Callers such as loadBarcodeImage use the null to decide whether to draw a new barcode.
     */
    public static Bitmap getBarcodeFromFile(Context context, String barcodeNumber) {
        Bitmap bm = null;
        final File fileObj = getFileObject(context);
        final String framePath = barcodeNumber + ".jpg";
        final File file = new File(fileObj, framePath);

        if (file.exists()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        return bm;
    }

    /**
     * On API 19 and below, the folder is Pictures/Barcodes under the internal files directory; on
     * newer versions, it is Barcodes inside the app-specific external Pictures directory. Only the
     * File object is built here; saveBarcodeToFile creates the folder.
     */
    private static File getFileObject(Context context) {
        File fileObj = null;
        if (Build.VERSION.SDK_INT <= 19) {
            fileObj = new File(context.getFilesDir().getPath() + "/" + Environment.DIRECTORY_PICTURES, "Barcodes");
        } else {
            fileObj = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Barcodes");
        }
        return fileObj;
    }



    /**
     * Returns false when url contains any entry of the OK list, or when url or xrequestedWith
     * contains any entry of the payment list. Otherwise it returns true. Matching uses substrings,
     * not equality, and both arguments must be non-null.
     */
    public static boolean checkCanGoBack(String url, String xrequestedWith) {
        for (String curl : mOKUrlArray) {
            if (url.contains(curl)) {
                return false;
            }
        }

        for (String curl : mPaymentUrlArray) {
            if (url.contains(curl) || xrequestedWith.contains(curl)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Fills the two arrays that checkCanGoBack needs, so it must run before the first check.
     */
    public static void setUrlMap(Context context) {
        mPaymentUrlArray = context.getResources().getStringArray(R.array.blockBackkeyPaymentUrl);
        mOKUrlArray = context.getResources().getStringArray(R.array.blockBackkeyOKUrl);
    }

    /**
     * Replaces each character at positions startIndex up to endIndex - 1 with hiddenValue. For
     * example, "0912345678" with startIndex 4, hiddenCount 3 and "*" gives "0912***678". If param
     * is shorter than startIndex + hiddenCount, it is returned unchanged.
     */
    public static String getHiddenString(String param, int startIndex, int hiddenCount, String hiddenValue) {
        String result = "";
        int endIndex = startIndex + hiddenCount;

        if (param.length() < endIndex) {
            result = param;
        } else {
            for (int i = 0; i < param.length(); i++) {
                if (i >= startIndex && (i + 1) <= endIndex) {
                    result = result + hiddenValue;
                } else {
                    result = result + String.valueOf(param.charAt(i));
                }
            }
        }
        return result;
    }

    /**
     * Reads the error body as text, then returns its "message" field when the body parses as a
     * JSON object. optString gives "" when that field is missing, and an IOException gives "".
     * Reading the body consumes it, so a second reader of the same response gets nothing.
     */
    public static String getApiResponseErrorMsg(final Response<BasicModel> apiresponse) {
        final String response;
        String message = "";
        try {
            response = new String(apiresponse.errorBody().bytes());
            // falls back to the raw body when it is not JSON
            message = response;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonObject != null) {
                message = jsonObject.optString("message");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Toasts only when the body parses as JSON; a non-JSON body or an IOException shows nothing.
     * This reads and consumes the error body, just as getApiResponseErrorMsg does.
     */
    public static void showApiResponseErrorToast(Context context, final Response<BasicModel> apiresponse) {
        final String response;
        try {
            response = new String(apiresponse.errorBody().bytes());
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonObject != null) {
                showErrorToast(context, jsonObject.optString("message"));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The argument must be an Activity, because it is cast to Activity. The keyboard is hidden
     * using the window token of the decor view, so the focused view does not matter.
     */
    public static void hideKeyboard(Context activity) {
        Activity mActivity = (Activity) activity;
        View view = mActivity.getWindow().getDecorView();
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputManager) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Shows nothing for a null context or an Activity that is finishing. A non-null context must
     * be an Activity, because of the cast.
     */
    public static void showNetworkErrorAlert(Context context) {
        if (context != null && !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("目前無網路連線，請檢查網路連線狀態");
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Sets the initial date: for an empty dateStr, today's month and day 35 years ago; otherwise
     * the date parsed as yyyy-MM-dd. If parsing fails, month and day come from today, and mYear
     * keeps its value from the previous call (0 before any call). The callback receives
     * "year-month-day" with the month made 1-based and no zero padding; for example, picking 1985,
     * monthOfYear 2, day 7 gives "1985-3-7".
     */
    public static void callBirthdayPicker(Context context, String dateStr, final ResultCallback callback) {

        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(dateStr)) {
            mYear = calendar.get(Calendar.YEAR) - 35;
        } else {
            try {
                calendar.setTime(mSimpleDateFormat.parse(dateStr));
                mYear = calendar.get(Calendar.YEAR);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                callback.onSuccess(setDateFormat(year, monthOfYear + 1, dayOfMonth));
            }
        };

        // Min date = Jan 1st 1911, max date = Jan 1st 2100
        final int initialYear = mYear;
        final int initialMonthOfYear = mMonth;
        final int initialDayOfMonth = mDay;
        final Calendar initialDate = new GregorianCalendar(initialYear, initialMonthOfYear, initialDayOfMonth);
        final Calendar maxDate = new GregorianCalendar(2100, 0, 1);

        final Calendar minDate = new GregorianCalendar(1911, 0, 1);

        // The null check runs only after the calendars are built, so a null context is rejected
        // just before the dialog would be created.
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        } else if (maxDate.getTime().getTime() <= minDate.getTime().getTime()) {
            throw new IllegalArgumentException("Max date is not after Min date");
        } else {
            final DatePickerDialog dialog = new DatePickerDialog(context, listener,
                    initialDate, minDate, maxDate);
            dialog.show();
        }
    }

    /**
     * Joins the numbers without padding, so the result does not always follow the yyyy-MM-dd form
     * that mSimpleDateFormat parses; for example, 1985, 3, 7 gives "1985-3-7".
     */
    private static String setDateFormat(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }

    /**
     * Static fields that callBirthdayPicker fills on each call and keeps between calls.
     */
    private static int mYear;
    private static int mMonth;
    private static int mDay;

    /**
     * Shared parser for dates passed in to callBirthdayPicker.
     */
    private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Builds an HTTP Basic header from the fixed literal. NO_WRAP keeps the Base64 text on one
     * line with no trailing newline, which a header value needs.
     */
    public static String getAuthHeader() {
        String string = "CLIENT_ID:CLIENT_SECRET";
        String authHeader = "Basic " + Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);
        return authHeader;
    }


    /**
     * Reads the whole taiwan.json asset into one UTF-8 string, sizing the buffer from available().
     * Returns null on an IOException.
     */
    public static String loadJSONFromAsset(Context context) {

        String json = null;

        try {

            InputStream is = context.getAssets().open("taiwan.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * Counterpart of encodeParameters; both pass their work to AppUtils.
     */
    public static String decodeApiresult(String str) {
        // Null or empty input returns "" without reaching AppUtils.decrypt.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return AppUtils.decrypt(str);
    }

    public static String encodeParameters(String str) {
        return AppUtils.encrypt(str);
    }


    /**
     * Returns the first {@code times} characters of the trimmed text followed by {@code subfix},
     * or the trimmed text itself when it is shorter than {@code times}.
     */
    public static String getSubString(String text, int times, String subfix) {

        // Trimming happens first, so the length check uses the trimmed text. For example, "  Hello
        // World ", 5 and "..." give "Hello...". Text exactly as long as times still gets the
        // suffix: "Hello" with 5 gives "Hello...".
        text = text.trim();
        if (text.length() < times) {
            return text;
        }

        String result = "";
        for (int i = 0; i < times; i++) {
            result += text.charAt(i);
        }
        result = result + subfix;
        return result;
    }

    /**
     * Encodes UTF-8 text as a 525 by 525 QR code with error correction level H and a one-module
     * margin. The matrix is then copied pixel by pixel in black and white. Returns null if ZXing
     * throws WriterException.
     */
    public static Bitmap getQRcode(String data) {
        QRCodeWriter multiFormatWriter = new QRCodeWriter();
        Bitmap bmp = null;
        Map<EncodeHintType, Object> hintsMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hintsMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hintsMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hintsMap.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix bm = multiFormatWriter.encode(data, BarcodeFormat.QR_CODE, 525, 525, hintsMap);
            bmp = Bitmap.createBitmap(525, 525, Bitmap.Config.ARGB_8888);

            for (int i = 0; i < 525; i++) {//width
                for (int j = 0; j < 525; j++) {//height
                    bmp.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * The data is URI-encoded first, so characters such as spaces become %XX sequences inside the
     * Code 128 symbol. The bitmap takes its width from the matrix, which can be wider than w, and
     * its height from h. Each column is filled from row 0, since every row of a one-dimensional
     * barcode is the same.
     */
    public static Bitmap getOKpayBarcode(String data, int w, int h) {
        MultiFormatWriter writer = new MultiFormatWriter();
        data = Uri.encode(data);
        Bitmap bmp = null;
        Map<EncodeHintType, Object> hintsMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hintsMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hintsMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hintsMap.put(EncodeHintType.MARGIN, 1);

        BitMatrix bitMatrix = null;
        try {
            bitMatrix = writer.encode(data,
                    BarcodeFormat.CODE_128, w, h, hintsMap);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        int bitMatrixWidth = bitMatrix.getWidth();

        bmp = Bitmap.createBitmap(bitMatrixWidth, h, Bitmap.Config.ARGB_8888);

        int[] pixels = new int[h];
        for (int i = 0; i < bitMatrixWidth; i++) {
            Arrays.fill(pixels, bitMatrix.get(i, 0) ? Color.BLACK : Color.WHITE);
            bmp.setPixels(pixels, 0, 1, i, 0, 1, h);
        }
        return bmp;
    }

    /**
     * Draws bars textsize * 4 high, with textsize = height / 6, then writes the URI-encoded text
     * below them and rotates the result by 90 degrees. For example, height 300 gives textsize 50
     * and bars 200 px high. The text baseline sits at 50 + 200 = 250, inside the 300 px canvas.
     * Bars are black on a transparent background. An IllegalArgumentException from encoding, or
     * any other exception, returns null.
     */
    public static Bitmap getBigBarcode(String value, int width, int height) {
        String data = Uri.encode(value);
        int textsize = height / 6;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);

            BitMatrix bitMatrix;
            try {
                bitMatrix = (new MultiFormatWriter()).encode(data, BarcodeFormat.CODE_128, width, textsize * 4, hints);
            } catch (IllegalArgumentException e) {
                return null;
            }

            int bitMatrixWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();
            int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
            for (int y = 0; y < bitMatrixHeight; ++y) {
                int offset = y * bitMatrixWidth;
                for (int x = 0; x < bitMatrixWidth; ++x) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.TRANSPARENT;
                }
            }

            Bitmap bmp = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);

            // Barcode on top with the encoded text below it, then rotated by 90 degrees
            Bitmap bigbmp = Bitmap.createBitmap(bitMatrixWidth, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bigbmp);
            canvas.drawBitmap(bmp, new Rect(0, 0, bitMatrixWidth, bitMatrixHeight), new Rect(0, 0, bitMatrixWidth, bitMatrixHeight), null);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setFilterBitmap(true);
            paint.setTextSize((float) textsize);
            // Moves the text origin right by one fifth of the barcode width, and down by textsize,
            // on top of the bar height passed as the y coordinate.
            canvas.translate((float) (bitMatrixWidth / 5), (float) textsize);
            canvas.drawText(data, 0, data.length(), 0.0F, (float) bitMatrixHeight, paint);
            canvas.save();
            Matrix matrix = new Matrix();
            // Rotates around the centre; the createBitmap call with the matrix returns a new
            // bitmap sized to the rotated bounds, so width and height swap.
            matrix.setRotate(90.0F, (float) bigbmp.getWidth() / 2, (float) bigbmp.getHeight() / 2);
            return Bitmap.createBitmap(bigbmp, 0, 0, bigbmp.getWidth(), bigbmp.getHeight(), matrix, true);
        } catch (Exception e) {
            // any failure while encoding or drawing yields no barcode
        }
        return null;
    }

    /**
     * Asks ZXing for a matrix only one row high with default hints, then stretches each column to
     * barcodeHeight. The bitmap width is the matrix width. The input is URI-encoded first, as in
     * getOKpayBarcode.
     */
    public static Bitmap getBarcode(String strData, int barcodeWidth, int barcodeHeight) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        strData = Uri.encode(strData);
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = multiFormatWriter.encode(strData,
                    BarcodeFormat.CODE_128, barcodeWidth, 1, null);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        Bitmap bmp = Bitmap.createBitmap(bitMatrixWidth, barcodeHeight, Bitmap.Config.ARGB_8888);

        int[] pixels = new int[barcodeHeight];
        for (int i = 0; i < bitMatrixWidth; i++) {
            Arrays.fill(pixels, bitMatrix.get(i, 0) ? Color.BLACK : Color.WHITE);
            bmp.setPixels(pixels, 0, 1, i, 0, 1, barcodeHeight);
        }
        return bmp;
    }

    /**
     * Unlike the sized overload, this one encodes the raw string without URI encoding into a fixed
     * 350 by 350 bitmap. It returns null if ZXing throws WriterException.
     */
    public static Bitmap getBarcode(String strData) {

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = null;
        Bitmap bmp = null;
        try {
            bitMatrix = multiFormatWriter.encode(strData,
                    BarcodeFormat.CODE_128, 350, 350, null);
            bmp = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);

            for (int i = 0; i < 350; i++) {
                for (int j = 0; j < 350; j++) {
                    boolean isBlack = bitMatrix.get(i, j);
                    bmp.setPixel(i, j, isBlack ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it. If none does, startActivity
     * throws ActivityNotFoundException, which is not caught here.
     */
    public static void startActivity(Context context, String url) {

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Counts down 60 seconds in one-second ticks, showing the remaining seconds; for example,
     * 59999 ms left shows 59. When it finishes, the resend text and colour come back and the view
     * is enabled again; this method never disables the view itself. The timer is neither returned
     * nor stored, so callers cannot cancel it.
     */
    public static void startCountDownTimer(Context context, TextView authTxt) {
        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                authTxt.setTextColor(context.getResources().getColor(R.color.fragment_login_divider));
                authTxt.setText(Html.fromHtml("<u>" + millisUntilFinished / 1000 + "秒後重新發送驗證碼" + "</u>"));
            }

            public void onFinish() {
                authTxt.setTextColor(context.getResources().getColor(R.color.ok_color));
                authTxt.setText(Html.fromHtml("<u>" + context.getResources().getString(R.string.resend_capcha) + "</u>"));
                authTxt.setEnabled(true);
            }
        }.start();
    }

    /**
     * Uses the cached file when one exists; otherwise it draws a barcode sized from the dimen
     * resources. Converting px to dp and back to px only truncates to whole pixels. Any bitmap,
     * cached or new, is shown and then saved under the number and under "OkWidgetBarcode". Because
     * saving never overwrites, the "OkWidgetBarcode" file keeps the first image written until it
     * is deleted.
     */
    public static void loadRectangleBarcodeIntoImageView(final Context context, String barcodeNumber, final ImageView imageView) {
        Bitmap bmp = OkpayUtils.getBarcodeFromFile(context, barcodeNumber);
        if (bmp == null) {
            float barcodeWidthDp = OkpayUtils.convertPixelToDp(context.getResources().getDimension(R.dimen.barcode_width), context);
            float barcodeHeightDp = OkpayUtils.convertPixelToDp(context.getResources().getDimension(R.dimen.barcode_height), context);

            // SolritoMemberCenterActivity always uses 240 × 60 dp, e.g. 480 × 120 px at density 2.0.
            if (context instanceof SolritoMemberCenterActivity) {
                barcodeWidthDp = 240;
                barcodeHeightDp = 60;
            }
            int barcodeWidthPx = (int) OkpayUtils.convertDpToPixel(barcodeWidthDp, context);
            int barcodeHeightPx = (int) OkpayUtils.convertDpToPixel(barcodeHeightDp, context);

            bmp = OkpayUtils.getBarcode(barcodeNumber, barcodeWidthPx, barcodeHeightPx);
        }

        if (bmp != null) {
            imageView.setImageBitmap(bmp);
            OkpayUtils.saveBarcodeToFile(context, barcodeNumber, bmp);
            OkpayUtils.saveBarcodeToFile(context, "OkWidgetBarcode", bmp);
        }
    }

    /**
     * Same lookup, drawing and saving as loadRectangleBarcodeIntoImageView, but without an
     * ImageView; it only fills the file cache.
     */
    public static void loadBarcodeImage(final Context context, String barcodeNumber) {
        Bitmap bmp = OkpayUtils.getBarcodeFromFile(context, barcodeNumber);
        if (bmp == null) {
            float barcodeWidthDp = OkpayUtils.convertPixelToDp(context.getResources().getDimension(R.dimen.barcode_width), context);
            float barcodeHeightDp = OkpayUtils.convertPixelToDp(context.getResources().getDimension(R.dimen.barcode_height), context);

            if (context instanceof SolritoMemberCenterActivity) {
                barcodeWidthDp = 240;
                barcodeHeightDp = 60;
            }
            int barcodeWidthPx = (int) OkpayUtils.convertDpToPixel(barcodeWidthDp, context);
            int barcodeHeightPx = (int) OkpayUtils.convertDpToPixel(barcodeHeightDp, context);

            bmp = OkpayUtils.getBarcode(barcodeNumber, barcodeWidthPx, barcodeHeightPx);
        }

        if (bmp != null) {
            OkpayUtils.saveBarcodeToFile(context, barcodeNumber, bmp);
            OkpayUtils.saveBarcodeToFile(context, "OkWidgetBarcode", bmp);
        }
    }


    /**
     * Enables the button only when the phone field has at least 10 characters and the password is
     * not empty. Each watcher checks the other field too, so an edit in either field updates the
     * button. The button's state is not set here until the first edit.
     */
    public static final void setAction(
            final Button btnlogin,
            final EditText etPhone, final EditText etPassword) {


        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enable = s.length() >= 10 && etPassword.getText().length() > 0;
                btnlogin.setEnabled(enable);
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enable = s.length() > 0 && etPhone.getText().length() >= 10;
                btnlogin.setEnabled(enable);
            }
        });

    }
}
