package com.norritec.d7.soa.test.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers for strings, identifiers, padding and random numbers.
 */
public class StringUtils
{
    /**
     * Indicates whether the specified string is blank, that is, whether it is
     * <code>null</code> or whether its length is 0 (ignoring whitespace chars).
     * 
     * @param value
     *            the string to check
     * @return <code>true</code> if the string is blank, <code>false</code> otherwise
     */
    public static boolean isBlank(String value)
    {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Indicates whether the specified string is not blank, that is, whether it is
     * not <code>null</code> and whether its length is not 0 (ignoring whitespace chars).
     * 
     * @param value
     *            the string to check
     * @return <code>true</code> if the string is not blank, <code>false</code>
     *         otherwise
     */
    public static boolean isNotBlank(String value)
    {
        return value != null && value.trim().length() > 0;
    }

    /**
     * Returns the full printed trace, including any cause chain, as one string.
     */
    public static String stackTrace(Throwable throwable)
    {
        StringWriter      sw = new StringWriter();
        PrintWriter       pw = new PrintWriter(sw, true);
        
        throwable.printStackTrace(pw);
        return sw.toString();
    }    
    
    public static String generateGUID()
    {
    	return UUID.randomUUID().toString();
    }

	/** MAC Adress Regular Expression. */
	private static final String MAC_ADDRESS = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$";

	/**
	 * Each pair may use ':' or '-' on its own, so mixed separators match.
	 */
	public static boolean isMACAddress(final String id) {

		return Pattern.matches(MAC_ADDRESS, id);
	}
	
	/**
	 * Zeros are inserted in front up to 12 chars, e.g. "ABC" gives "00:00:00:00:0A:BC"; chars past
	 * the twelfth are dropped.
	 */
	public static String idToMAC(final String id) {

		final StringBuilder sb = new StringBuilder(id);
		String paddedId = rightPad(sb, '0', 12);

		sb.setLength(0);
		sb.append(paddedId.substring(0, 2)).append(":");
		sb.append(paddedId.substring(2, 4)).append(":");
		sb.append(paddedId.substring(4, 6)).append(":");
		sb.append(paddedId.substring(6, 8)).append(":");
		sb.append(paddedId.substring(8, 10)).append(":");
		sb.append(paddedId.substring(10, 12));
		
		return sb.toString();
	}
	
	/**
	 * Only colons are removed; dashes stay in the result.
	 */
	public static String macToID(final String id) {

		final StringBuilder sb = new StringBuilder(id);

		for (int pos = sb.indexOf(":"); pos >= 0; pos = sb.indexOf(":")) {
			sb.deleteCharAt(pos);
		}
		return sb.toString();
	}

	public static String leftPad(String value, char pad, int totalLength) {

		return leftPad(new StringBuilder(value), pad, totalLength);
	}
	
	/**
	 * Despite the name, pad chars are appended at the end; the builder passed in is changed.
	 */
	public static String leftPad(StringBuilder sb, char pad, int totalLength) {
		
		for (int i = sb.length(); i < totalLength; i++) {
			sb.append(pad);
		}
		return sb.toString();
	}
	
	public static String rightPad(String value, char pad, int totalLength) {

		return rightPad(new StringBuilder(value), pad, totalLength);
	}
	
	/**
	 * Pad chars go in front; the builder passed in is changed, and longer input is left as is.
	 */
	public static String rightPad(StringBuilder sb, char pad, int totalLength) {
		
		for (int i = sb.length(); i < totalLength; i++) {
			sb.insert(0, pad);
		}
		return sb.toString();
	}
	
	/**
	 * With no fraction digits the result is an int without leading zeros; otherwise a decimal with
	 * '.' as its separator in any locale.
	 */
	public static String generateRandomNumber(int integerPartDigits, int fractionalPartDigits)
	{
		Random 			      random = new Random();
		String 			      randomString;

		if (fractionalPartDigits <= 0)
		{
			int randInt;
			
			if (integerPartDigits > 0)
			{
				// For 3 digits the bound is 999, so results run 0 to 998; 10 or more digits
				// overflow int and parseInt throws.
				int maxBound = Integer.parseInt(leftPad("", '9', integerPartDigits));
				
				randInt = random.nextInt(maxBound);
			}
			else
				randInt = 1;
			
			randomString = Integer.toString(randInt);
		}
		else
		{
			// Scaled to 0 up to below 10^n, e.g. 2 digits gives 0 to 99.99...
			double randDouble = random.nextDouble();
			
			if (integerPartDigits > 0)
				randDouble *= Math.pow(10, integerPartDigits);
	    	
			NumberFormat format = NumberFormat.getInstance(Locale.ROOT);

			// The fraction settings apply only when the locale's format is a DecimalFormat.
			if (format instanceof DecimalFormat)
			{
				DecimalFormat df = (DecimalFormat)format;
				
				df.setDecimalSeparatorAlwaysShown(true);
				df.setGroupingUsed(false);
				df.setMinimumFractionDigits(fractionalPartDigits);
				df.setMaximumFractionDigits(fractionalPartDigits);
			}
			
			randomString = format.format(randDouble);
		}
		
		return randomString;
	}
}
