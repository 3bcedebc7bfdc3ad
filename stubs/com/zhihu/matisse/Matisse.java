// Stand-in for Matisse (com.zhihu.matisse), which the registry doesn't serve: starts a choice of images
// for a fragment (see SelectionCreator) and reads the chosen ones back from the result Intent that the
// fragment's onActivityResult gets.
package com.zhihu.matisse;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    /** The chosen files' Uris in the result Intent. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    private final Fragment fragment;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(fragment, mimeTypes);
    }

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = data != null ? data.<Uri>getParcelableArrayListExtra(EXTRA_RESULT_SELECTION) : null;
        return uris != null ? uris : new ArrayList<Uri>();
    }
}
