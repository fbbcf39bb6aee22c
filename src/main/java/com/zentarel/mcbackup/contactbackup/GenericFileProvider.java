/*
 * Support-library FileProvider subclass that adds no behaviour of its own.
 */
package com.zentarel.mcbackup.contactbackup;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
