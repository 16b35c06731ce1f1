package com.zaldevo.imooc.ui.base;

import android.support.v4.app.Fragment;

/**
 * Fragment 基类（support 库）
 */
public class MCBaseV4Fragment extends Fragment {
}
