// Stand-in for Matisse (com.zhihu.matisse), which the registry doesn't serve: starts a choice of images
// for a fragment (see SelectionCreator); the chosen ones come back in the result Intent that the
// fragment's onActivityResult gets.
package com.zhihu.matisse;

import androidx.fragment.app.Fragment;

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
}
