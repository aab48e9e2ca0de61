package com.pelmenix.contentprovider;

import androidx.core.content.FileProvider;

/**
 * The file provider behind getUriForFile, registered in the manifest under "<package>.ok".
 */
public class NextwaveContentProvider extends FileProvider {
}
