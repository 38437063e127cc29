// Stand-in for the accessors the Kotlin Android Extensions plugin generated for layout activity_board_detail
// (no served Kotlin plugin makes them under Maven): each is a findViewById of its id.
package kotlinx.android.synthetic.main.activity_board_detail

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.calmevel.moreviewtype.view.MyToolbar
import com.calmevel.yunying.R

val Activity.toolbar: MyToolbar get() = findViewById(R.id.toolbar)
val Activity.sr: SwipeRefreshLayout get() = findViewById(R.id.sr)
val Activity.rv: RecyclerView get() = findViewById(R.id.rv)
