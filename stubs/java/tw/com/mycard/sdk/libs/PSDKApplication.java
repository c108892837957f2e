/*
 * Stand-in for MyCard's PSDKApplication: the Application base class of MyCard's SDK, with
 * nothing of its own to set up here.
 */
package tw.com.mycard.sdk.libs;

import android.app.Application;

public class PSDKApplication extends Application {
}
