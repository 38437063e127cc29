// Stand-in for the accessors the Kotlin Android Extensions plugin generated for layout activity_start_use
// (no served Kotlin plugin makes them under Maven): each is a findViewById of its id.
package kotlinx.android.synthetic.main.activity_start_use

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.calmevel.moreviewtype.view.SoleToolbar
import com.calmevel.yunying.R

val Activity.toolbar: SoleToolbar get() = findViewById(R.id.toolbar)
val Activity.btn_start_submit: View get() = findViewById(R.id.btn_start_submit)
val Activity.login_phone_num: EditText get() = findViewById(R.id.login_phone_num)
