/*
 * Application subclass that adds no behaviour; platform defaults apply.
 */
package zalroria.ikara;

import android.app.Application;

public class MyApplication extends Application {
}
