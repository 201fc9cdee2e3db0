package com.ixneren.common;

import java.util.Random;

/**
 * Generates random strings from a chosen alphabet
 * 
 *
 */
public class StringGenerator {
	private static Random rnd = new Random();
	
	public enum AlphaBet {
		ALPHANUMERIC("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"),
		WITH_SPECIAL("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()_+=-"),
		NO_AMBIGIOUS("23456789abcdefghikmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTVWXYZ"),
		DIGITS("0123456789")
		;
		
		private String alphabet;
		
		private AlphaBet(String alphabet) {
			this.alphabet = alphabet;
		}
		
		public String get() {
			return alphabet;
		}
	}
	
	private AlphaBet alphabet = AlphaBet.NO_AMBIGIOUS;
	
	public StringGenerator() {
	}
	
	public StringGenerator(AlphaBet alphaBet) {
		this.alphabet = alphaBet;
	}
	
	public void setAlphabet(AlphaBet alphabet) {
		this.alphabet = alphabet;
	}
	
	public static String newString(AlphaBet alphabet, int length) {
		return new StringGenerator(alphabet).generate(length);
	}
	
	/**
	 * Generates a random string using the specified alphabet and the specified length
	 * @param length the number of characters to generate
	 * @return the generated string
	 */
	public String generate(int length) {
		StringBuilder sb = new StringBuilder(length);
		final int size = alphabet.get().length();
		for (int i = 0; i < length; i++) {
			int index = rnd.nextInt(size);
			sb.append(alphabet.get().charAt(index));
		}
		return sb.toString();
	}
}
