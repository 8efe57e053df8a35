package com.galtarel.shamir.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A wrapper for {@link SharedPreferences} that encrypts the values of
 * {@link String}s and, optionally, the keys as well. Pass {@code false} as
 * {@code encryptKeys} to
 * {@link #SecurePreferences(Context, String, String, boolean)} to encrypt
 * only the values.
 * <p/>
 * Keys are encrypted deterministically, so a stored value can still be
 * looked up by its key.
 * <p/>
 */
@SuppressWarnings("deprecation")
public class SecurePreferences {

	/**
	 * Lazily set by getInstance(). Most accessors below go through this field rather than this, so
	 * they act on that one instance and throw NullPointerException if getInstance() has never run.
	 */
	private static final String	LOG_TAG							= SecurePreferences.class.getSimpleName();

	private static SecurePreferences mSecurePreferences =	null;

	/**
	 * A {@link SharedPreferences} instance provided by the system.
	 */
	private final SharedPreferences	preferences;

	/**
	 * These plain names go through toKey(). With encryptKeys on, the stored key is their encrypted
	 * form, so renaming a constant leaves the value already stored under the old name unreachable.
	 */
	private final String			TOKEN_PREF						= "token";
	private final String			EMAIL_PREF						= "email";
	private final String			IS_QUESTIONNAIRE_FILLED_PREF	= "questionnaireFilled";
	private final String			IS_SIGN_UP_COUPON_FILLED_PREF	= "signUpCouponFilled";
	private final String 			IS_DAY_ONE_POPUP_SHOWN			= "dayOneShown";
	private final String			IS_TUTORIAL_SHOWN			= "tutorialShown";
	private final String			USER_ID_PREF					= "userId";
	private final String			UPLOAD_RESOLUTION_PREF			= "uploadResolution";
	private final String			FENCE_RESOLUTION_PREF			= "fenceResolution";
	private final String			IS_MOVIE_SHOWN_PREF				= "isMovieShown";

	private final String			IS_HUAWEI_DIALOG_NEED_TO_SHOW	= "isHuaweiDialogNeedToShow";
	private final String			IS_FIVE_FIRST_DAYS_DIALOG_NEED_TO_SHOW	= "isFiveFirstDaysDialogNeedToShow";

	private final String			IS_USER_CANCEL_GPS_NOTIFICATION = "isUserCancelGpsNotification";

	private final String 			IS_WIFI_NOTIFICATION_ON = "isWifiNotificationOn";
	private final String 			WIFI_NOTIFICATION_COUNTER = "wifiNotificationCounter";
	private final String 			IS_FIRST_WIFI_NOTIFICATION_HAS_SHOWN = "IS_FIRST_WIFI_NOTIFICATION_HAS_SHOWN";

	private final String 			IS_FIRST_GPS_NOTIFICATION_HAS_SHOWN = "isFirstGpsNotificationHasShown";
	private final String 			GPS_NOTIFICATION_COUNTER = "GpsNotificationCounter";
	private final String 			IS_REPORT_COUNTER_FINISHED = "IS_REPORT_COUNTER_FINISHED";

	private final String			IS_LORVIVEL_USER_DETAILS_SENT = "IS_LORVIVEL_USER_DETAILS_SENT";

	private final String			REFRESH_TOKEN_PREF				= "REFRESH_TOKEN";
	private final String			APP_CONFIG_VEESION_PREF			= "APP_CONFIG_VEESION";
	private final String			USER_NAME						= "userFirstName";

	private final String LORVIVEL_USER_ID = "lorvivelUserId";
	private final String LORVIVEL_USER_ACCESS_TOKEN = "lorvivelUserAccessToken";

	private final String			USER_REGISTRATION_DATE			= "userRegistrationDate";
	private final String			USER_PHONE_NUMBER				= "userPhoneNumber";
	private final String			USER_PHONE_NUMBER_PREFIX 		= "userPhoneNumberPrefix";
	private final String			STORED_APP_VERSION_CODE 		= "STORED_APP_VERSION_CODE";

	private final String			IS_CONTACT_A_PROFESSIONAL_DIALOG_SHOWN 		= "isContactProfessionalDialogShown";

	/**
	 * The {@link Cipher} that is used to write values to the
	 * {@link #preferences}.
	 */
	private final Cipher			writer;

	/**
	 * The {@link Cipher} that is used to read values from the
	 * {@link #preferences}.
	 */
	private final Cipher			reader;

	/**
	 * The {@link Cipher} (ECB) that is used to encrypt keys.
	 */
	private final Cipher			keyWriter;

	/**
	 * Whether the keys are encrypted as well.
	 */
	private final boolean			encryptKeys;

	/**
	 * The hash algorithm used to derive the secret key.
	 */
	private static final String		SECRET_KEY_HASH_TRANSFORMATION	= "SHA-256";

	/**
	 * The character set used for the String encryption and decryption.
	 */
	private static final String		CHARSET							= "UTF-8";

	/**
	 * Values use CBC. Keys use ECB, which takes no IV, so a given key name always encrypts to the
	 * same stored key. contains, get and put all rely on that to find an entry again.
	 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String USER_LANGUAGE_CODE = "userLanguageCode";
	private static final String BLUE_LIGHT_TEXT = "blueLightText";
	private static final String BLUE_LIGHT_ARRAY_POSITION = "blueLightPosition";
	private static final String BRAND_ID = "brandId";

	private static final String IS_SPLASH_ACTIVITY_SEEN = "isSplashActivitySeen";


	/**
	 * Initialize the preferences wrapper with encryption of the values and,
	 * if {@code encryptKeys} is set, of the keys. The {@code secureKey} is
	 * hashed by {@link #createKeyBytes(String)} to build the cipher key; it
	 * must not change if previously encrypted values are read.
	 *
	 * @param context
	 *            the Android {@link Context} used to get the
	 *            {@link SharedPreferences}
	 * @param preferencesName
	 *            the name of the preferences used by the system
	 * @param secureKey
	 *            the key used for encrypting and decrypting
	 * @param encryptKeys
	 *            a flag indicating whether the keys should be encrypted as
	 *            well
	 * @throws SecurePreferencesException
	 *             wraps several lower level exceptions
	 */
	public SecurePreferences(final Context context,
							 final String preferencesName,
							 final String secureKey,
							 final boolean encryptKeys)
			throws SecurePreferencesException {
		try {
			// Each Cipher holds one mode, so reading, writing and key encryption need separate
			// instances. They must exist before initCiphers(), and getIv() reads writer's block
			// size.
			this.writer = Cipher.getInstance(TRANSFORMATION);
			this.reader = Cipher.getInstance(TRANSFORMATION);
			this.keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);
			initCiphers(secureKey);
			this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
			this.encryptKeys = encryptKeys;
		}
		catch (final GeneralSecurityException e) {
			// Both checked failures leave the constructor as the unchecked
			// SecurePreferencesException.
			throw new SecurePreferencesException(e);
		}
		catch (final UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
	}

	/**
	 * Only the first call builds the instance, from the application context and the pref_name
	 * resource, with key encryption on. Changing the secure key string changes the hashed AES key,
	 * so every existing entry stops matching and stops decrypting.
	 */
	public static SecurePreferences getInstance() {
		if(mSecurePreferences == null) {
			String preferencesName = ShamirApplication.getContext().getString(R.string.pref_name);
			mSecurePreferences = new SecurePreferences(ShamirApplication.getContext(), preferencesName, "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
		}
		return mSecurePreferences;
	}

	protected void initCiphers(final String secureKey) throws UnsupportedEncodingException,
				NoSuchAlgorithmException,
				InvalidKeyException,
				InvalidAlgorithmParameterException {
		// doFinal() returns a cipher to its initialised state, so this one IV is used on every
		// call and equal plaintexts always give equal stored text.
		final IvParameterSpec ivParameterSpec = getIv();
		final SecretKeySpec secretKey = getSecretKey(secureKey);

		writer.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
		reader.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
		keyWriter.init(Cipher.ENCRYPT_MODE, secretKey);
	}

	/**
	 * Builds a fixed IV from the first block-size bytes of a constant string.
	 */
	protected IvParameterSpec getIv() {
		final String ivString = "fldsjfodasjifudslfjdsaofshaufihadsf";
		// For AES the block size is 16, so the IV is 16 bytes. The constant must encode to at
		// least that many bytes or arraycopy throws IndexOutOfBoundsException.
		byte[] iv = new byte[writer.getBlockSize()];
		System.arraycopy(ivString.getBytes(), 0, iv, 0, writer.getBlockSize());
		return new IvParameterSpec(iv);
	}

	protected SecretKeySpec getSecretKey(final String key) throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		final byte[] keyBytes = createKeyBytes(key);
		return new SecretKeySpec(keyBytes, TRANSFORMATION);
	}

	/**
	 * This will create a secure key by hashing the given key.
	 */
	protected byte[] createKeyBytes(final String key) throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		final MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
		md.reset();
		// SHA-256 always yields 32 bytes, so a secure key of any length becomes a 256-bit AES key.
		// A null key throws NullPointerException.
		final byte[] keyBytes = md.digest(key.getBytes(CHARSET));
		return keyBytes;
	}


	/**
	 * Returns <tt>true</tt> if this preference-wrapper contains the specified
	 * key-value-pair.
	 *
	 * @param key
	 *            key whose presence in the preferences is to be tested
	 * @return <tt>true</tt> if this preference contains a value for the
	 *         specified key
	 * @throws SecurePreferencesException
	 *             if the key cannot be encrypted
	 */
	private boolean containsKey(final String key) {
		// Tests the stored form of the key, so it only matches entries written under the same
		// encryptKeys setting.
		return preferences.contains(toKey(key));
	}

	/**
	 * Removes the pair specified by {@code key} if it exists.
	 *
	 * @param key
	 *            the key to be removed from these preferences
	 */
	private void removeValue(final String key) {
		// commit() writes synchronously, so the removal is on disk before this returns.
		preferences.edit().remove(toKey(key)).commit();
	}

	/**
	 * Puts the specified {@code value}-{@link String} into the
	 * {@link SharedPreferences} for the specified {@code key}. If the
	 * {@code value} is {@code null}, the preference for the {@code key} is
	 * removed.
	 *
	 * @param key
	 *            the key used for storing the {@code value}
	 * @param value
	 *            the value stored unter the {@code key}
	 */
	private void setString(final String key, final String value) {
		if (value == null) {
			// A null value removes the entry instead of storing text, so a later getString()
			// returns null.
			preferences.edit().remove(toKey(key)).commit();
		}
		else {
			// putValue() expects the key already passed through toKey().
			putValue(toKey(key), value);
		}
	}

	private void setInt(final String key, final int value) {
		// Numbers are stored as encrypted decimal text, e.g. 42 as the encryption of "42". The
		// same entry can therefore be read back by getInt() or getLong().
		putValue(toKey(key), String.valueOf(value));
	}

	private int getInt(final String key) throws SecurePreferencesException {
		if (preferences.contains(toKey(key))) {
			// The decrypted text must be a decimal number. An entry written by setBoolean() makes
			// parseInt throw NumberFormatException.
			final String securedEncodedValue = preferences.getString(toKey(key), "-1");
			final String value = decrypt(securedEncodedValue);
			return Integer.parseInt(value);
		}
		// An absent key reads as -1, so a stored -1 cannot be told apart from no entry.
		return -1;
	}

	private int getInt(final String key, final int defValue) throws SecurePreferencesException {
		if (preferences.contains(toKey(key))) {
			final String securedEncodedValue = preferences.getString(toKey(key), String.valueOf(defValue));
			final String value = decrypt(securedEncodedValue);
			return Integer.parseInt(value);
		}
		return defValue;
	}

	private void setLong(final String key, final long value) {
		putValue(toKey(key), String.valueOf(value));
	}

	/**
	 * The -1 for a missing entry is what getUploadResolution() and getFenceResolution() test for.
	 */
	private long getLong(final String key) throws SecurePreferencesException {
		if (preferences.contains(toKey(key))) {
			final String securedEncodedValue = preferences.getString(toKey(key), "-1");
			final String value = decrypt(securedEncodedValue);
			return Long.parseLong(value);
		}
		return -1;
	}

	/**
	 * Returns the decrypted value of the requested key, or {@code null} if
	 * the key is not stored.
	 *
	 * @param key
	 *            the key to lookup in the preferences
	 * @return the decrypted String value of the given key in these preferences
	 * @throws SecurePreferencesException
	 *             if the key or value cannot be decrypted
	 */
	private synchronized String getString(final String key) throws SecurePreferencesException {
		if (preferences.contains(toKey(key))) {
			final String securedEncodedValue = preferences.getString(toKey(key), "");
			// Throws SecurePreferencesException if the entry was not written with the current
			// secure key.
			return decrypt(securedEncodedValue);
		}
		return null;
	}

	/**
	 * Returns the decrypted value of the requested key, or {@code defValue}
	 * if the stored value is missing or empty.
	 *
	 * @param key
	 *            the key to lookup in the preferences
	 * @return the decrypted String value of the given key in these preferences
	 * @throws SecurePreferencesException
	 *             if the key or value cannot be decrypted
	 */
	private synchronized String getString(final String key, final String defValue) throws SecurePreferencesException {
		final String value = getString(key);
		// An empty stored value counts as missing. After setString(k, "") this returns defValue,
		// while getString(k) returns "".
		return TextUtils.isEmpty(value) ? defValue : value;
	}

	/**
	 * Stores the specified {@code value} as an encrypted {@link String} for
	 * the specified {@code key}.
	 */
	private void setBoolean(final String key, final boolean value) {
		// Booleans are stored as the text "true" or "false".
		setString(key, String.valueOf(value));
	}

	/**
	 * Returns the decrypted boolean value of the requested key, or
	 * {@code defValue} if the stored value is missing or empty.
	 *
	 * @param key
	 *            the key to lookup in the preferences
	 * @return the decrypted boolean value of the given key in these preferences
	 * @throws SecurePreferencesException
	 *             if the key or value cannot be decrypted
	 */
	private boolean getBoolean(final String key, final boolean defValue) {
		final String value = getString(key);
		// parseBoolean gives true only for "true" in any case. A number stored under the key reads
		// as false rather than throwing.
		return TextUtils.isEmpty(value) ? defValue : Boolean.parseBoolean(value);
	}

	/**
	 * Removes all values from the preferences.
	 */
	public void clearSecureSharedPreferences() {
		// Acts on the singleton, not on this. Before getInstance() has run it does nothing.
		if(mSecurePreferences != null) {
			mSecurePreferences.clear();
		}
	}

	/**
	 * Removes all values from the preferences.
	 */
	private void clear() {
		// Removes every entry in the named preferences file, including entries not written through
		// this class.
		preferences.edit().clear().commit();
	}

	/**
	 * Returns the Base-64 encoded encrypted value of the given {@code key} if
	 * keys are encrypted, the {@code key} itself otherwise.
	 *
	 * @param key
	 *            the key to lookup in the wrapped preferences
	 * @return the key used to retrieve the value in the wrapper preferences
	 * @throws SecurePreferencesException
	 *             if the {@code key} cannot be encrypted
	 */
	private String toKey(final String key) {
		if (encryptKeys) {
			// Example: "token" is 5 UTF-8 bytes, which pads to one 16-byte block and gives 24
			// Base64 characters. A key of 16 to 31 bytes gives 44.
			return encrypt(key, keyWriter);
		}
		return key;
	}

	/**
	 * Inserts the given values to the wrapped {@link SharedPreferences} by
	 * encrypting the {@code value}.
	 *
	 * @param key
	 *            the key used for storing the {@code value}
	 * @param value
	 *            the value to store (in plain text)
	 * @throws SecurePreferencesException
	 *             if the value cannot be encrypted
	 */
	private void putValue(final String key, final String value) throws SecurePreferencesException {
		// Only the value is encrypted here. The key is stored exactly as passed in.
		final String secureValueEncoded = encrypt(value, writer);
		preferences.edit().putString(key, secureValueEncoded).commit();
	}

	/**
	 * Encrypts and encodes the given {@code value} as a String Base-64
	 * representation. Returns always the same result for the same input
	 * (assuming {@code secret} does not change).
	 *
	 * @param value
	 *            the value to encrypt
	 * @param writer
	 *            the {@link Cipher} used to encrypt
	 * @return a Base-64 {@link String}
	 * @throws SecurePreferencesException
	 *             if the given value cannot be encrypted
	 */
	protected String encrypt(final String value, final Cipher writer) throws SecurePreferencesException {
		byte[] secureValue;
		try {
			// UTF-8 on both sides lets non-ASCII text round-trip. A null value throws
			// NullPointerException.
			secureValue = convert(writer, value.getBytes(CHARSET));
		}
		catch (final UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
		// NO_WRAP keeps the output on one line and must match the flag used in decrypt().
		final String secureValueEncoded = Base64.encodeToString(secureValue, Base64.NO_WRAP);
		return secureValueEncoded;
	}

	/**
	 * Decrypts the given Base-64 encoded {@link String} {@code securedEncodedValue} .
	 *
	 * @param securedEncodedValue
	 *            the encrypted and encoded {@link String}
	 * @return the unencrypted {@code value}
	 * @throws SecurePreferencesException
	 *             if decryption is not possible with the current key
	 */
	protected String decrypt(final String securedEncodedValue) {
		// Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException, which
		// is not wrapped here.
		final byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
		// A wrong key or IV makes doFinal() fail. convert() turns that into
		// SecurePreferencesException.
		final byte[] value = convert(reader, securedValue);
		try {
			return new String(value, CHARSET);
		}
		catch (final UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
	}

	/**
	 * Encrypts or decrypts depending on the {@link Cipher} specified in
	 * {@code cipher}. The {@code bytes} are convert within one step, retrieving
	 * a result.
	 *
	 * @param cipher
	 *            the {@link Cipher} used to encrypt {@code bytes}
	 * @param bytes
	 *            the data to encrypt or decrypt
	 * @return the converted data
	 * @throws SecurePreferencesException
	 *             wraps a lower-level exception
	 */
	private static byte[] convert(final Cipher cipher, final byte[] bytes) throws SecurePreferencesException {
		try {
			return cipher.doFinal(bytes);
		}
		catch (final Exception e) {
			// Catches every Exception, runtime ones included, so callers see only
			// SecurePreferencesException.
			throw new SecurePreferencesException(e);
		}
	}

	/**
	 * Wraps lower-level exceptions such as {@link NoSuchPaddingException},
	 * {@link IllegalBlockSizeException}, {@link BadPaddingException} and
	 * {@link InvalidKeyException}.
	 *
	 */
	public static class SecurePreferencesException extends RuntimeException {

		private static final long	serialVersionUID	= -2841329574410383766L;

		public SecurePreferencesException(final Throwable e) {
			super(e);
		}
	}


	/* ----------------------------------------------------------------------------------------*/


	public void clearToken() {
		setToken(null);
	}

	/**
	 * Returns the stored authentication token;
	 * null if not token is stored so far;
	 *
	 * @return string
	 */
	@Nullable
	public String getToken() {
		// A stored empty token also reads as null, because the two-argument getString() maps empty
		// to the default.
		return mSecurePreferences.getString(TOKEN_PREF, null );
	}

	/**
	 * Returns the stored email;
	 * null if not email is stored so far;
	 *
	 * @return string
	 */
	@Nullable
	public String getEmail() {
		return mSecurePreferences.getString(EMAIL_PREF, null );
	}


	/**
	 * Returns if the current user has filled the questionnaire.
	 */
	public boolean isQuestionnaireFilled() {
		return mSecurePreferences.getBoolean(IS_QUESTIONNAIRE_FILLED_PREF, false);
	}

	public boolean isDayOnePopUpShown() {
		return mSecurePreferences.getBoolean(IS_DAY_ONE_POPUP_SHOWN, false);
	}


	public void setSignUpCouponFilled(final boolean isFilled) {
		mSecurePreferences.setBoolean(IS_SIGN_UP_COUPON_FILLED_PREF, isFilled);
	}



	public boolean isSignUpCouponFilled() {
		return mSecurePreferences.getBoolean(IS_SIGN_UP_COUPON_FILLED_PREF, false);
	}

	@Nullable
	public String getUserId() {
		return mSecurePreferences.getString(USER_ID_PREF, null);
	}

	public long getUploadResolution() {
		if (mSecurePreferences.getLong(UPLOAD_RESOLUTION_PREF) == -1){
			// 30 × 60 × 1000 = 1800000 ms. Returned both when nothing is stored and when -1 is
			// stored.
			return 1800000; //30 minutes
		}
		else
			return mSecurePreferences.getLong(UPLOAD_RESOLUTION_PREF);
	}

	public long getFenceResolution() {
		if (mSecurePreferences.getLong(FENCE_RESOLUTION_PREF) == -1) {
			// 5 × 60 × 1000 = 300000 ms, with the same -1 rule as the upload resolution.
			return 300000;//5 minutes
		} else
			return mSecurePreferences.getLong(FENCE_RESOLUTION_PREF);

	}

	public void updateUploadResolution(final long time) {
		mSecurePreferences.setLong(UPLOAD_RESOLUTION_PREF, time);
	}
	
	@Nullable
	public String getRefreshToken() {
		return mSecurePreferences.getString(REFRESH_TOKEN_PREF, null);
	}

	/**
	 * Stores the given config version if it differs from the stored one.
	 *
	 * @param version
	 * @return true if the stored version was updated
	 */
	public boolean updateAppConfigVersionIfNecessary(final int version) {
		// A missing entry reads as -1, so the first call with any other version stores it and
		// returns true.
		final int storedVersion = getInt(APP_CONFIG_VEESION_PREF);
		if(version != storedVersion) {
			setInt(APP_CONFIG_VEESION_PREF, version);
			return true;
		}
		return false;
	}

	/**
	 * Sets the stored authentication token to be
	 * the passed string
	 *
	 * @param authToken
	 */
	public void setToken(final String authToken) {
		mSecurePreferences.setString(TOKEN_PREF, authToken);
	}
	public void clearAppConfigVersion() {
		// Writes -1 instead of removing the entry. getInt() treats that like absence, so the next
		// update with a real version returns true.
		setInt(APP_CONFIG_VEESION_PREF, -1);
	}

	/**
	 * Sets the stored email to be
	 * the passed string
	 *
	 * @param email
	 */
	public void setEmail(final String email) {
		mSecurePreferences.setString(EMAIL_PREF, email);
	}

	public void setQuestiionnaireFilled(final boolean isFilled){
		Log.d(LOG_TAG, "setQuestiionnaireFilled: " + isFilled );
		mSecurePreferences.setBoolean(IS_QUESTIONNAIRE_FILLED_PREF, isFilled);
	}

	public void setDayOneShown(final boolean isFilled) {
		mSecurePreferences.setBoolean(IS_DAY_ONE_POPUP_SHOWN, isFilled);
	}

	/**
	 * Sets the stored Id to be
	 * the passed string
	 *
	 */
	public void setUserId(final String userId){
		mSecurePreferences.setString(USER_ID_PREF, userId);
	}

	public void setRefreshToken(final String refreshToken) {
		mSecurePreferences.setString(REFRESH_TOKEN_PREF, refreshToken);
	}

	/**
	 * Returns true if a non-empty token is stored; false otherwise.
	 *
	 * @return boolean
	 */
	public boolean hasToken() {
		final String authToken = getToken();
		Log.d(LOG_TAG, "token present: " + (authToken != null));
		// An empty token counts as no token.
		return authToken == null || authToken.isEmpty() ? false : true;
	}

	public boolean hasTutorialBeenShown() {
		return mSecurePreferences.getBoolean(IS_TUTORIAL_SHOWN, false);
	}

	public void setTutorialShown(boolean isTutorialShown) {
		Log.d(LOG_TAG, "setTutorialShown: " + isTutorialShown );
		mSecurePreferences.setBoolean(IS_TUTORIAL_SHOWN, isTutorialShown);
	}

	public boolean isHauweiDialogNeedToShow() {
		// Defaults to true, so the dialog is due until it is explicitly set to false.
		return mSecurePreferences.getBoolean(IS_HUAWEI_DIALOG_NEED_TO_SHOW, true);
	}

	public void setHauweDialogNeedToShow(boolean isHauweDialogNeedToShow) {
		mSecurePreferences.setBoolean(IS_HUAWEI_DIALOG_NEED_TO_SHOW, isHauweDialogNeedToShow);
	}

	public boolean isMovieShown() {
		return mSecurePreferences.getBoolean(IS_MOVIE_SHOWN_PREF, false);
	}

	public void setMovieShown(boolean isShown) {
		mSecurePreferences.setBoolean(IS_MOVIE_SHOWN_PREF, isShown);
	}

	public boolean isUserCancelGpsNotification() {
		return mSecurePreferences.getBoolean(IS_USER_CANCEL_GPS_NOTIFICATION, false);
	}

	public void setUserCancelGpsNotification(boolean userCancel) {
		mSecurePreferences.setBoolean(IS_USER_CANCEL_GPS_NOTIFICATION, userCancel);
	}

	public String getUserName(){
		// The one-argument getString() returns "" for a stored empty string and null when nothing
		// is stored.
		return mSecurePreferences.getString(USER_NAME);
	}

	public void setUserName(final String name){
		mSecurePreferences.setString(USER_NAME, name);
	}

	public boolean isFiveFirstDaysDialogNeedToShow() {
		return mSecurePreferences.getBoolean(IS_FIVE_FIRST_DAYS_DIALOG_NEED_TO_SHOW, true);
	}

	public void setFiveFirstDaysDialogNeedToShow(boolean isFiveFirstDaysDialogNeedToShow) {
		mSecurePreferences.setBoolean(IS_FIVE_FIRST_DAYS_DIALOG_NEED_TO_SHOW, isFiveFirstDaysDialogNeedToShow);
	}

	public boolean isWifiNotificationOn(){
		return mSecurePreferences.getBoolean(IS_WIFI_NOTIFICATION_ON, false);
	}

	public void setWifiNotificationOn(final boolean wifiNotificationOn){
		mSecurePreferences.setBoolean(IS_WIFI_NOTIFICATION_ON, wifiNotificationOn);
	}

	public boolean isFirstWifiNotificationHasShown(){
		return mSecurePreferences.getBoolean(IS_FIRST_WIFI_NOTIFICATION_HAS_SHOWN, false);
	}

	public void setFirstWifiNotificationHasShown(final boolean showentedFirstWifiNotification){
		mSecurePreferences.setBoolean(IS_FIRST_WIFI_NOTIFICATION_HAS_SHOWN, showentedFirstWifiNotification);
	}

	public boolean isFirstGpsNotificationHasShown(){
		return mSecurePreferences.getBoolean(IS_FIRST_GPS_NOTIFICATION_HAS_SHOWN, false);
	}

	public void setFirstGpsNotificationHasShown(final boolean shownFirstGpsNotification){
		mSecurePreferences.setBoolean(IS_FIRST_GPS_NOTIFICATION_HAS_SHOWN, shownFirstGpsNotification);
	}

	public boolean isReportCounterFinished(){
		return mSecurePreferences.getBoolean(IS_REPORT_COUNTER_FINISHED, false);
	}

	public void setReportCounterFinished(final boolean counterFinished){
		mSecurePreferences.setBoolean(IS_REPORT_COUNTER_FINISHED, counterFinished);
	}

	public int getWifiNotificationCounter(){
		// A missing counter reads as 0, so the first increment stores 1.
		return mSecurePreferences.getInt(WIFI_NOTIFICATION_COUNTER, 0);
	}


	public void addCountToWifiNotificationCounter(){
		int currentCounter = getWifiNotificationCounter();
		// Past Integer.MAX_VALUE the int wraps to Integer.MIN_VALUE.
		currentCounter = currentCounter + 1;
		mSecurePreferences.setInt(WIFI_NOTIFICATION_COUNTER, currentCounter);
	}

	public int getGpsNotificationCounter(){
		return mSecurePreferences.getInt(GPS_NOTIFICATION_COUNTER, 0);
	}


	public void addCountToGpsNotificationCounter(){
		int currentCounter = getGpsNotificationCounter();
		currentCounter = currentCounter + 1;
		mSecurePreferences.setInt(GPS_NOTIFICATION_COUNTER, currentCounter);
	}




	public void setUserPhoneNumber (final String userPhoneNumber) {
		mSecurePreferences.setString(USER_PHONE_NUMBER, userPhoneNumber);
	}

	public String getUserPhoneNumber() {
		return mSecurePreferences.getString(USER_PHONE_NUMBER);
	}


	public void setUserPhoneNumberPrefix (final String userPhoneNumberPrefix) {
		mSecurePreferences.setString(USER_PHONE_NUMBER_PREFIX, userPhoneNumberPrefix);
	}

	public String getUserPhoneNumberPrefix() {
		return mSecurePreferences.getString(USER_PHONE_NUMBER_PREFIX);
	}

	public void setStoredAppVersionCode (final int appVersionCode) {
		mSecurePreferences.setInt(STORED_APP_VERSION_CODE, appVersionCode);
	}

	public String getLorvivelUserId () {
		return mSecurePreferences.getString(LORVIVEL_USER_ID);
	}

	public void setLorvivelUserId (final String lorvivelUserId) {
		mSecurePreferences.setString(LORVIVEL_USER_ID, lorvivelUserId);
	}

	public String getLorvivelUserAccessToken () {
		return mSecurePreferences.getString(LORVIVEL_USER_ACCESS_TOKEN);
	}

	public void setLorvivelUserAccessToken (final String accessToken) {
		mSecurePreferences.setString(LORVIVEL_USER_ACCESS_TOKEN, accessToken);
	}

	public int getStoredAppVersionCode () {
		return mSecurePreferences.getInt(STORED_APP_VERSION_CODE, -1);
	}

	public boolean isContactProfessionalDialogShown() {
		return mSecurePreferences.getBoolean(IS_CONTACT_A_PROFESSIONAL_DIALOG_SHOWN, false);
	}

	public void setContactProfessionalDialogShown(boolean isContactProfessionalDialogShown) {
		mSecurePreferences.setBoolean(IS_CONTACT_A_PROFESSIONAL_DIALOG_SHOWN, isContactProfessionalDialogShown);
	}

	public void setRegistrationDate(long registrationDate) {
		mSecurePreferences.setLong(USER_REGISTRATION_DATE, registrationDate);
	}

	public long getRegistrationDate() {
		// Returns -1 when no date has been stored.
		return mSecurePreferences.getLong(USER_REGISTRATION_DATE);
	}

	public void setLorvivelUserDetailsSent(boolean isLorvivelUserDetailsSent){
		mSecurePreferences.setBoolean(IS_LORVIVEL_USER_DETAILS_SENT, isLorvivelUserDetailsSent);
	}

	public boolean isLorvivelUserDetailsSent(){
		return mSecurePreferences.getBoolean(IS_LORVIVEL_USER_DETAILS_SENT, false);
	}

	public String getUserLanguage() {
		return mSecurePreferences.getString(USER_LANGUAGE_CODE, null);
	}

	public void setUserLanguage(@Nullable String userLanguage) {
		// Null is ignored rather than removing the entry, so a stored language cannot be cleared
		// through this setter.
		if (userLanguage != null ) {
			mSecurePreferences.setString(USER_LANGUAGE_CODE, userLanguage);
		}
	}

	public String getBlueLightText() {
		return mSecurePreferences.getString(BLUE_LIGHT_TEXT, null);
	}

	public void setBlueLightText(@Nullable String blueLightText) {
		if (blueLightText != null) {
			mSecurePreferences.setString(BLUE_LIGHT_TEXT, blueLightText);
		}
	}

	public int getBlueLightArrayPosition() {
		return mSecurePreferences.getInt(BLUE_LIGHT_ARRAY_POSITION, -1);
	}

	public void setBlueLightArrayPosition(int blueLightArrayPosition) {
		mSecurePreferences.setInt(BLUE_LIGHT_ARRAY_POSITION, blueLightArrayPosition);
	}

	public int getBrandId() {
		int mockBrandId = -1;
		// While this check is true, 100 is returned and the stored brand id is ignored, though
		// setBrandId() still writes it.
		if (GeneralMethods.isOptiVisaoVersion()) {
			mockBrandId = 100;
		} else {
			mockBrandId = mSecurePreferences.getInt(BRAND_ID, -1);
		}
		return mockBrandId;
	}

	public void setBrandId(int brandId) {
		mSecurePreferences.setInt(BRAND_ID, brandId);
	}

	public void setSplashActivitySeen(boolean splashActivitySeen) {
		mSecurePreferences.setBoolean(IS_SPLASH_ACTIVITY_SEEN, splashActivitySeen);
	}

	public boolean isSplashActivitySeen() {
		return mSecurePreferences.getBoolean(IS_SPLASH_ACTIVITY_SEEN, false);
	}



}
