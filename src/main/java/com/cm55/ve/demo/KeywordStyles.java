package com.cm55.ve.demo;

/**
 * Anchor for java-keywords.css, which lies in the same package as this class.
 */
public class KeywordStyles {
}
