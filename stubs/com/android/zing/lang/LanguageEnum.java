// Stand-in for the Zing Me SDK's LanguageEnum (the partner SDK can't be had here).
package com.android.zing.lang;

public enum LanguageEnum {
	CN, EN, VI
}
