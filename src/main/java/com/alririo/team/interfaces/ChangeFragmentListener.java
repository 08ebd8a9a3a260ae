package com.alririo.team.interfaces;

import androidx.fragment.app.Fragment;

public interface ChangeFragmentListener {

    /**
     * Shows `to` over `from` on the back stack under `tag`, so Back returns to `from`. With
     * removeFrom, `from` is removed meanwhile instead of hidden.
     */
    void changeFragment(Fragment from, Fragment to, String tag, boolean removeFrom);

}
