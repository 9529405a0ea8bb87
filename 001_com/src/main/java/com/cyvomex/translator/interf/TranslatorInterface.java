/*
 * Translates Chinese to English or back, with a flag for final text; each method returns a
 * boolean.
 */
package com.cyvomex.translator.interf;

public interface TranslatorInterface {

	boolean transCH2EN(String text, Boolean isFinal);

	boolean transEN2CH(String text, Boolean isFinal);
}
