// Stand-in for the accessors the Kotlin Android Extensions plugin generated for layout activity_statistics_item
// (no served Kotlin plugin makes them under Maven): each is a findViewById of its id.
package kotlinx.android.synthetic.main.activity_statistics_item

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.calmevel.moreviewtype.view.MyToolbar
import com.calmevel.yunying.R
import com.github.mikephil.charting.charts.LineChart

val Activity.toolbar: MyToolbar get() = findViewById(R.id.toolbar)
val Activity.rv: RecyclerView get() = findViewById(R.id.rv)
val Activity.chart: LineChart get() = findViewById(R.id.chart)
val Activity.item_num: TextView get() = findViewById(R.id.item_num)
val Activity.item_total_num: TextView get() = findViewById(R.id.item_total_num)
val Activity.item_type: TextView get() = findViewById(R.id.item_type)
val Activity.item_total_type: TextView get() = findViewById(R.id.item_total_type)
