/*
 * Collects static helpers shared across the app: dialogs and toasts, saved preferences and login
 * state, input checks, a resend countdown, barcode images cached as JPEG files, URL blocking, and
 * an authenticated encryption format. Static fields hold session state: loadAccount and logout set
 * and clear account and profile, and showDatePicker records the initial date it used. encrypt
 * builds a hex HMAC-SHA512 tag over the Base64 of an IV plus AES-CBC ciphertext, and decrypt
 * reverses this with authenticationTag and keys from KeyDerivation. loadBlockedUrls must run
 * before isUrlAllowed, and showBarcode and showBarcodeIn reuse a cached file from
 * loadBarcodeBitmap before generating and saving one.
 */
package app.solrito.util;

import android.graphics.Color;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.callbacks.BaseToolbarActivity;
import app.auth.ResultHandler;
import crypto.CryptoUtils;

import com.lanvizo.solrito.SolritoMemberCenterActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.api.model.Profile;
import com.facebook.login.LoginManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {

    /**
     * Account id of the signed-in user; loadAccount sets it from preferences and logout nulls it.
     */
    public static String account;

    public static String userName;
    public static String userPhone;

	public static boolean isEnabled = true;

	/**
	 * Initial date for showDatePicker; birthMonth is zero-based like Calendar.MONTH.
	 */
	public static int birthYear;
	public static int birthMonth;
	public static int birthDay;

	public static String lastBarcode;
	/**
	 * Current member profile; deleteBarcodeImages reads its barcode, so it must be non-null there,
	 * and logout clears it.
	 */
	public static Profile profile;
    /**
     * Substring lists read by isUrlAllowed; both stay null until loadBlockedUrls fills them from
     * resources.
     */
    public static String[] paymentBlockedUrls;
    public static String[] okBlockedUrls;

	/**
	 * Pattern used to parse the existing date passed to showDatePicker.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The dialog is non-cancelable, so the user can close it only through the confirm button,
     * which invokes listener.
     */
    public static void showAlertDialog(Context context, String title, String content, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(content);
        builder.setPositiveButton("確定", listener);
        AlertDialog  dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads the failed response's error body as JSON and toasts its "message" field. optString
     * yields empty text when the field is absent, and nothing is shown if the body is not valid
     * JSON.
     */
    public static void showResponseMessage(Context context, Response<BasicModel> response) {
        String value = "";
        try {
            value = new String(response.errorBody().string());
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (null != jsonObject) {
                Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void parseResponseMessage(Response response) {
        try {
            String value = new String(response.errorBody().string());
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * NO_WRAP keeps a trailing line break out of the header value.
     */
    public static String getBasicAuthHeader() {
        return "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);
    }

	/**
	 * The cast requires context to be an Activity. Returns without showing anything for a null or
	 * finishing activity, where showing a dialog would fail.
	 */
	public static void showNoNetworkDialog(Context context) {
        if ( null == context ) return;
        if (((Activity)context).isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("目前無網路連線，請檢查網路連線狀態");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog  dialog = builder.create();
        dialog.show();
    }

	/**
	 * Opens a spinner date picker at source (yyyy-MM-dd), or at today's month and day 35 years
	 * back when source is empty, and passes the picked date to handler as year-month-day text.
	 */
	public static void showDatePicker(Context context, String source, final ResultHandler handler) {
		Calendar c = Calendar.getInstance();

		if (TextUtils.isEmpty(source)) {
			birthYear = c.get(Calendar.YEAR)- 35;
		} else {
			// If parsing fails, c stays at today, so month and day are today's while birthYear
			// keeps its previous value.
			try {
				c.setTime(dateFormat.parse(source));
				birthYear = c.get(Calendar.YEAR);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}        
		birthMonth = c.get(Calendar.MONTH);
		birthDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				
				// monthOfYear is zero-based and the parts are not zero-padded, so year 1990, month
				// index 2 and day 5 yield "1990-3-5".
				String selectedDate = year + "-" + (monthOfYear+1) + "-" +dayOfMonth;
				handler.onChoose(selectedDate);
			}
		};

		GregorianCalendar initialDate = new GregorianCalendar(birthYear, birthMonth, birthDay);
		// Fixed maximum and minimum bounds; the picker cannot scroll outside them.
		GregorianCalendar maxSelectableDate = new GregorianCalendar(2100, 0, 1);
		GregorianCalendar minSelectableDate = new GregorianCalendar(1911, 0, 1);
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null");
		}
		if (maxSelectableDate.getTime().getTime() <= minSelectableDate.getTime().getTime()) {
			throw new IllegalArgumentException("Max date is not after Min date");
		}
		new DatePickerDialog(context, listener, initialDate, minSelectableDate, maxSelectableDate).show();
	}

	/**
	 * Values live in a private preferences file named after the app_name string. apply writes to
	 * disk in the background, but getPreference in the same process sees the new value at once.
	 */
	public static void setPreference(Context context, String key, String value){
		SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static String getPreference(Context context, String key){
		SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
		// A missing key reads as empty text, which loadAccount treats as no account.
		String value = preferences.getString(key, "");
		return value;
	}

	/**
	 * Copies a non-empty saved account into the static field and reports whether one existed; on
	 * false the static account is left as it was.
	 */
	public static boolean loadAccount(Context context) {
		String account = getPreference(context, "account");
		boolean validAccount = !TextUtils.isEmpty(account);
		if ( validAccount ) {
			AppUtils.account = account;
		}
		return validAccount;
	}

	/**
	 * Clears the saved account and code by writing empty strings, drops session state, logs out of
	 * Facebook and removes all WebView cookies.
	 */
	public static void logout(FragmentActivity activity) {
		setPreference(activity, "account", "");
		setPreference(activity, "code", "");
		account = null;
		profile = null;
		LoginManager.getInstance().logOut();
		// Older platforms need CookieSyncManager created before CookieManager is used.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(activity);
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
	}

    /**
     * The output is 128 lowercase hex chars of HMAC-SHA512 followed by the Base64 of a 16-byte IV
     * plus AES-CBC ciphertext, with '/', '+' and '=' swapped for '~', '!' and '@'. For example, 5
     * plaintext bytes pad to 16, so the blob is 32 bytes, its Base64 is 44 chars and the result is
     * 172 chars.
     */
    public static String encrypt(String plaintext) {
        // A fresh IV on each call means encrypting the same text twice gives different output.
        byte[] iv = KeyDerivation.random.generateSeed(16);
        byte[] primaryKey = KeyDerivation.deriveKey();

        byte[] ciphertext = null;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(primaryKey, "AES_256");
            try {
                byte[] data = plaintext.getBytes("UTF-8");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
                ciphertext = cipher.doFinal(data);
            } catch (GeneralSecurityException exception) {
                exception.printStackTrace();
            }
        } catch (Exception exception){
            throw new RuntimeException(exception);
        }

        /* Concatenated: [ iv, ciphertext ] */
        byte[] blob = null;
        try{
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(iv);
            outputStream.write(ciphertext);
            blob = outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        /* Base64 encoded representation of [ blob ] */
        String base64 = Base64.encodeToString(blob, Base64.NO_WRAP);

        byte[] authenticationKey = null;
        HmacSha512 hmakSha512 = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            hmakSha512 = new HmacSha512();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        // The authentication key is hmacKey expanded with the "authentication" label, which
        // differs from the "encryption" label deriveKey uses. authenticationTag repeats these
        // steps so that decrypt can check the tag.
        hmakSha512.init(KeyDerivation.hmacKey.getEncoded());

        try {
            byte[] buffer = "authentication".getBytes("UTF-8");
            authenticationKey = new byte[64];

            try {
                hmakSha512.expand(buffer, authenticationKey.length, authenticationKey);
            } catch (ShortBufferException exception){
                throw new RuntimeException(exception);
            }

        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }

        byte[] hash = null;
        // The tag covers the Base64 text before character substitution, so decrypt must restore
        // the characters before recomputing it.
        try {
            //Data hash = Mac(Base64[encryptedData]; authenticationKey
            byte[] data = base64.getBytes("UTF-8");
            Mac sha512_hmac = Mac.getInstance("HmacSHA512");
            SecretKeySpec key = new SecretKeySpec(authenticationKey, sha512_hmac.getAlgorithm());
            sha512_hmac.init(key);
            hash = sha512_hmac.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }
        
        // Each byte becomes two hex digits, high nibble first, so 0xA7 gives "a7". The 64 bytes
        // give 128 chars, the fixed prefix length that decrypt cuts off.
        char[] hexChars = new char[hash.length * 2];
        for ( int i = 0; i < hash.length; i++ ) {
            int v = hash[i] & 0xFF;
            hexChars[i * 2] = KeyDerivation.hexDigits[v >>> 4];
            hexChars[i * 2 + 1] = KeyDerivation.hexDigits[v & 0x0F];
        }

        String string = new String(hexChars);
        /* Hex HMAC followed by the Base64 blob, with URL-unsafe characters substituted */
        String result = (string + base64).replaceAll("/", "~").replaceAll("\\+", "!").replaceAll("=", "@");
        return result;
    }

    /**
     * Returns empty text for empty or too-short input, a tag mismatch or undecodable Base64.
     * Otherwise it splits the IV from the ciphertext and decrypts with the key from deriveKey.
     */
    public static String decrypt(String payload) {
        String decryptedString = "";
        if (!TextUtils.isEmpty(payload) && payload.length() >= 128) {
            // Undoes encrypt's substitutions first, because the tag was computed over the original
            // Base64 text.
            payload = payload.replaceAll("~", "/");
            payload = payload.replaceAll("!", "\\+");
            payload = payload.replaceAll("@", "=");
            String hashString = payload.substring(0, 128);
            String base64 = payload.substring(128,payload.length());
            String expectedHash = authenticationTag(base64);
            // hexDigits produces lowercase, so the received tag is lowercased to accept uppercase
            // hex too.
            if (expectedHash == null || !MessageDigest.isEqual(
                    expectedHash.getBytes(), hashString.toLowerCase(Locale.US).getBytes())) {
                return decryptedString;
            }
            byte[] encryptedPayload = null;
            try {
                encryptedPayload = Base64.decode(base64, Base64.NO_WRAP);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
                return decryptedString;
            }
            // The first 16 bytes are the IV that encrypt wrote ahead of the ciphertext.
            byte[] iv = Arrays.copyOfRange(encryptedPayload, 0, 16);
            byte[] ciphertext = Arrays.copyOfRange(encryptedPayload, 16, encryptedPayload.length);

            byte[] primaryKey = KeyDerivation.deriveKey();

            byte[] plaintext = null;

            try {
                SecretKeySpec secretKey = new SecretKeySpec(primaryKey, "AES_256");
                try {
                    plaintext = CryptoUtils.decrypt(secretKey, iv, ciphertext);
                } catch (GeneralSecurityException exception) {
                    exception.printStackTrace();
                }
            } catch (Exception exception){
                throw new RuntimeException(exception);
            }
            try {
                decryptedString = new String(plaintext, "UTF-8");
            } catch (UnsupportedEncodingException exception) {
                exception.printStackTrace();
            }
        }

        return decryptedString;
    }

    /**
     * Recomputes encrypt's tag: it expands hmacKey with the "authentication" label into a 64-byte
     * key, runs HMAC-SHA512 over the Base64 text and hex-encodes the 64-byte result into 128
     * chars. It returns null on any crypto failure, which decrypt treats as a mismatch.
     */
    private static String authenticationTag(String base64) {
        try {
            HmacSha512 hmakSha512 = new HmacSha512();
            hmakSha512.init(KeyDerivation.hmacKey.getEncoded());
            byte[] authenticationKey = new byte[64];
            hmakSha512.expand("authentication".getBytes("UTF-8"), authenticationKey.length, authenticationKey);
            Mac sha512_hmac = Mac.getInstance("HmacSHA512");
            sha512_hmac.init(new SecretKeySpec(authenticationKey, sha512_hmac.getAlgorithm()));
            byte[] hash = sha512_hmac.doFinal(base64.getBytes("UTF-8"));
            char[] hexChars = new char[hash.length * 2];
            for ( int i = 0; i < hash.length; i++ ) {
                int v = hash[i] & 0xFF;
                hexChars[i * 2] = KeyDerivation.hexDigits[v >>> 4];
                hexChars[i * 2 + 1] = KeyDerivation.hexDigits[v & 0x0F];
            }
            return new String(hexChars);
        } catch (ShortBufferException | NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException exception) {
            exception.printStackTrace();
            return null;
        }
    }

	/**
	 * Toasts and returns false when the two entries differ, or when they are not 6 to 12 letters
	 * and digits with at least one of each. "abc123" passes, while "abcdef" and "abc1234567890"
	 * fail.
	 */
	public static boolean validatePassword(Context context, String password, String confirm) {
		boolean valid = password.contentEquals(confirm);
		// The mismatch text stays only when the entries differ; otherwise the format-rule text
		// replaces it.
		String message = "密碼不一致";
		if ( valid ) {
			valid = password.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,12}$") && confirm.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,12}$");
			message = "密碼應為6-12位英數字混合";
		}
		if ( !valid ) {			
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
		return valid;
	}

    /**
     * Rejects empty input. Text whose byte count differs from its char count, such as "王" (one
     * char, three UTF-8 bytes), is accepted outright. Single-byte text must be only letters and
     * digits, so "ab-1" fails. Every failure shows the same toast.
     */
    public static boolean validateAlphanumeric(Context context, String value) {
        boolean valid = !TextUtils.isEmpty(value);
        String message = "欄位不得為空";
        if ( valid ) {
            if ( value.getBytes().length != value.length() ) {
                valid = true;
            } else {
                valid = value.matches("^[a-zA-Z0-9]*$");
            }
        }
        if ( !valid ) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        return valid;
    }

	/**
	 * Counts 60 seconds in 1-second ticks and shows the remaining whole seconds underlined, so
	 * 45300 ms left shows 45. It then restores the resend color and text and enables the view; it
	 * never disables the view itself.
	 */
	public static void startResendCountdown(final Context context, final TextView resendTextView) {
		CountDownTimer countDownTimer = new CountDownTimer(60*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				resendTextView.setTextColor(context.getResources().getColor(R.color.fragment_login_divider));
				resendTextView.setText(Html.fromHtml("<u>" + (millisUntilFinished/1000) + "秒後重新發送驗證碼</u>"));
			}

			@Override
			public void onFinish() {
				resendTextView.setTextColor(context.getResources().getColor(R.color.ok_color));
				resendTextView.setText(Html.fromHtml("<u>"+context.getResources().getString(R.string.resend_capcha)+"</u>"));
				resendTextView.setEnabled(true);
			}
		};

		countDownTimer.start();
	}

	/**
	 * Uses the decor view's window token, so the keyboard hides whichever view has focus.
	 */
	public static void hideKeyboard(BaseToolbarActivity activity) {
		View view = activity.getWindow().getDecorView();
		InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * True only while now lies inside one fixed window built from hard-coded calendar fields.
	 * Calendar months are zero-based, and seconds and milliseconds are carried over from the
	 * current time.
	 */
	public static boolean isInMaintenanceWindow() {
		long nMillisecondsNow = Calendar.getInstance().getTimeInMillis();

		Calendar calendar = Calendar.getInstance();
		calendar.set(2021, 5,20, 21, 0);
		long nMillisecondsStart = calendar.getTimeInMillis();

		calendar.set(2021,5,21, 6, 30);
		long nMillisecondsEnd = calendar.getTimeInMillis();

		boolean inMaintenanceWindow ;
		inMaintenanceWindow = nMillisecondsNow >= nMillisecondsStart && nMillisecondsNow <= nMillisecondsEnd;
		return inMaintenanceWindow;
	}

	/**
	 * Removes the widget copy and the profile's own barcode file, so that saveBarcodeBitmap, which
	 * never overwrites, can write fresh ones.
	 */
	public static void deleteBarcodeImages(Context context) {
		File file = getBarcodeDirectory(context);
		File barcodeFile = new File(file, "OkWidgetBarcode.jpg");
		if ( barcodeFile.exists() ) {
			barcodeFile.delete();
		}
		File barcode = new File(file, profile.barcode+".jpg");
		if ( barcode.exists() ) {
			barcode.delete();
		}
	}

	/**
	 * Trims, then returns text shorter than length unchanged; otherwise it keeps the first length
	 * chars plus "...". ("abcdef", 4) gives "abcd...", and a string of exactly length chars also
	 * gets the suffix.
	 */
	public static String ellipsize(String value, int length){
		value = value.trim();
		if (value.length() < length) return value;
		
		String string = "";
		for ( int i = 0; i < length; i++ ) {
			string += value.charAt(i);
		}
		return string + "...";
	}

    /**
     * Must run before isUrlAllowed, which iterates both arrays.
     */
    public static void loadBlockedUrls(Context context) {
        paymentBlockedUrls = context.getResources().getStringArray(R.array.blockBackkeyPaymentUrl);
        okBlockedUrls = context.getResources().getStringArray(R.array.blockBackkeyOKUrl);
	}

	/**
	 * Does not create the directory; saveBarcodeBitmap does. KitKat and older use internal
	 * storage, and newer versions use the app's external Pictures folder.
	 */
	public static File getBarcodeDirectory(Context context){
		File barcodesDir;
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
			barcodesDir = new File(context.getFilesDir().getPath() + "/" + android.os.Environment.DIRECTORY_PICTURES, "Barcodes");	
		} else {
			barcodesDir = new File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "Barcodes");
		}
		return barcodesDir;
	}

	/**
	 * Returns null when no cached file exists, which makes the showBarcode methods generate one.
	 */
	public static Bitmap loadBarcodeBitmap(Context context, String barcode) {
		File directory = getBarcodeDirectory(context);
		Bitmap bitmap = null;
		String fileName = barcode + ".jpg";
		File file = new File(directory, fileName);
		
		if (file.exists()) {
			BitmapFactory.Options options = null;
			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		}
		return bitmap;
	}

	public static void saveBarcodeBitmap(Context context, String filename, Bitmap bitmap) {
		File directory = getBarcodeDirectory(context);
		// mkdirs returns false when the directory already exists as well as on failure, so a false
		// result does not stop the write.
		boolean exists = directory.mkdirs();
		if ( !exists ) {
			exists = directory.mkdirs();
		}
		String fileName = filename + ".jpg";
		File file = new File(directory, fileName);
		// An existing file is kept, not replaced.
		if ( !file.exists() ) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Encodes a Code 128 symbol one row high and stretches each module column to targetHeight; the
	 * image width follows the matrix, not necessarily displayWidth. Contents are URI-encoded
	 * first, so a space becomes "%20" in the symbol.
	 */
	public static Bitmap createBarcodeBitmap(String contents, int displayWidth, int targetHeight) {
		MultiFormatWriter zxingWriter = new MultiFormatWriter();
		contents = Uri.encode(contents);
		BitMatrix bitMatrix = null;
		int width = displayWidth;
		int height = 1;
		
		try {
			bitMatrix = zxingWriter.encode(contents, BarcodeFormat.CODE_128, width, height, null);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		int imageWidth = bitMatrix.getWidth();
		int imageHeight = targetHeight;
		
		Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		for ( int x = 0; x < imageWidth; ++x ) {
			int[] column = new int[imageHeight];
			int color = Color.WHITE;
			// Row 0 holds the whole pattern; a set bit paints the column black.
			if ( bitMatrix.get(x, 0)) {
				color = Color.BLACK;
			}
			Arrays.fill(column, color);
			bitmap.setPixels(column, 0, 1, x, 0, 1, imageHeight);
		}
		return bitmap;
	}

	/**
	 * Uses the cached image or generates one, then saves it under its own name and as the widget
	 * copy; nothing is displayed here.
	 */
	public static void showBarcode(Context context, String barcode) {
		Bitmap bitmap = loadBarcodeBitmap(context, barcode);
		if (null == bitmap) {
			// Converts dimension pixels back to dp so dpToPx can scale them again. Inside
			// SolritoMemberCenterActivity a fixed 240×60 dp is used instead, which becomes 720×180
			// px at density 3.
			float w = context.getResources().getDimension(R.dimen.barcode_width) / context.getResources().getDisplayMetrics().density;
			float h = context.getResources().getDimension(R.dimen.barcode_height) / context.getResources().getDisplayMetrics().density;
			if (context instanceof SolritoMemberCenterActivity) {
				w = 240;
				h = 60;
			}
			bitmap = createBarcodeBitmap(barcode, (int) AppUtils.dpToPx(w, context), (int) AppUtils.dpToPx(h, context));
		}
		
		if (null != bitmap) {
			saveBarcodeBitmap(context, barcode, bitmap);
			saveBarcodeBitmap(context, "OkWidgetBarcode", bitmap);
		}
	}

	/**
	 * Same as showBarcode, but also puts the bitmap into intoView.
	 */
	public static void showBarcodeIn(Context context, String barcode, ImageView intoView) {
		Bitmap bitmap = loadBarcodeBitmap(context, barcode);
		if ( null == bitmap ) {
			float w = context.getResources().getDimension(R.dimen.barcode_width) / context.getResources().getDisplayMetrics().density;
			float h = context.getResources().getDimension(R.dimen.barcode_height) / context.getResources().getDisplayMetrics().density;
			if (context instanceof SolritoMemberCenterActivity) {
				w = 240;
				h = 60;
			}
			bitmap = createBarcodeBitmap(barcode, (int) AppUtils.dpToPx(w, context), (int) AppUtils.dpToPx(h, context));
		}

		if (null != bitmap) {
			intoView.setImageBitmap(bitmap);
			saveBarcodeBitmap(context, barcode, bitmap);
			saveBarcodeBitmap(context, "OkWidgetBarcode", bitmap);
		}
	}

	/**
	 * Multiplies dp by density, so 240 dp at density 2.0 is 480 px.
	 */
	public static float dpToPx(float dp, Context context){
		float px = dp * context.getResources().getDisplayMetrics().density;
		return px;
	}

	/**
	 * Sizes the buffer from available(), fills it with one read and decodes it as UTF-8; returns
	 * null on an I/O error.
	 */
	public static String readTaiwanJson(Context context) {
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
	 * Blocked when url contains any OK entry, or when url or sourceUrl contains any payment entry;
	 * matching is by substring.
	 */
	public static boolean isUrlAllowed(String url, String sourceUrl) {
	    for (String blockUrl : okBlockedUrls){
	        if (url.contains(blockUrl)){
	            return false;
	        }
	    }
        for (String blockUrl : paymentBlockedUrls){
            if (url.contains(blockUrl) || sourceUrl.contains(blockUrl)){
                return false;
            }
        }
	    return true;
    }

    /**
     * A non-cancelable message dialog whose confirm button only closes it.
     */
    public static void showMessageDialog(Context context, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
