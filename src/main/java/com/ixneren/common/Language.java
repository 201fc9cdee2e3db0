/*
 * Fixed set of language constants with no fields or methods.
 */
package com.ixneren.common;

public enum Language {

	DANISH,
	DUTCH,
	ENGLISH,
	FRENCH,
	GERMAN,
	ITALIAN,
	NORWEGIAN,
	PORTUGUESE,
	SPANISH,
	SWEDISH
}
