// Stand-in for Baidu Frontia's FrontiaApplication: a plain Application the app's own extends.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
