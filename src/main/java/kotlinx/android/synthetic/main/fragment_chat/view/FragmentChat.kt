// Stand-in for the accessors the Kotlin Android Extensions plugin generated for layout fragment_chat
// (no served Kotlin plugin makes them under Maven): each is a findViewById of its id.
package kotlinx.android.synthetic.main.fragment_chat.view

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.calmevel.yunying.R

val View.sr: SwipeRefreshLayout get() = findViewById(R.id.sr)
val View.notify_null_layout: View get() = findViewById(R.id.notify_null_layout)
val View.fragment_notification_rv: RecyclerView get() = findViewById(R.id.fragment_notification_rv)
val View.notify_null_text: TextView get() = findViewById(R.id.notify_null_text)
