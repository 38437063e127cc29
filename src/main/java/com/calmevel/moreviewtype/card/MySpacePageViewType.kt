/*
 * Renders a Space as a two-page swipeable card with two dot views that show which page is in view.
 * bindData gives the ViewPager a new ViewAdapter built from the Space and the holder, then adds a
 * page-change listener that swaps the dots' backgrounds. Page 0 shows the icon, name and join-mode
 * badge, plus either the invite block or the login/register block. Page 1 shows the description,
 * member count, creation time and webmaster. initView must run before bindData, because bindData
 * reads the lateinit views that initView stores.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.calmevel.morecore.model.Space
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.method.AvatarClickUtils
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class MySpacePageViewType : MoreViewType<Space>(R.layout.item_view_me_space_info, Space::class) {

    /**
     * Root view of the item; bindData uses it for the context and resources it needs.
     */
    private lateinit var itemView: View
    private lateinit var pager: ViewPager
    private lateinit var dot_1: View
    private lateinit var dot_2: View

    override fun initView(holder: MoreViewHolder) {
        pager = holder.findViewOften(R.id.space_view_page)
        dot_1 = holder.findViewOften(R.id.me_dot_1)
        dot_2 = holder.findViewOften(R.id.me_dot_2)
        itemView = holder.getItemView()
    }

    override fun bindData(data: Space, holder: MoreViewHolder) {
        // The adapter captures this Space and holder, so each bind builds its pages from the data
        // passed in.
        pager.adapter = ViewAdapter(itemView.context, data, holder)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Only a drag that starts from page 0 updates the dots here; once position is 1,
                // nothing in this method changes them.
                if (position == 0) {
                    // Past the halfway point the "gary" shape moves to the second dot. For
                    // example, an offset of 0.7 marks dot_2, and 0.3 keeps dot_1 marked.
                    if (positionOffset > 0.5f) {
                        dot_2.background = itemView.resources.getDrawable(R.drawable.shape_dot_gary)
                        dot_1.background = itemView.resources.getDrawable(R.drawable.shape_dot_light)
                    } else {
                        dot_1.background = itemView.resources.getDrawable(R.drawable.shape_dot_gary)
                        dot_2.background = itemView.resources.getDrawable(R.drawable.shape_dot_light)
                    }
                }
            }

            // Settling on page 1 gives the same dot state as dragging more than halfway from page
            // 0.
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    dot_2.background = itemView.resources.getDrawable(R.drawable.shape_dot_gary)
                    dot_1.background = itemView.resources.getDrawable(R.drawable.shape_dot_light)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Supplies exactly two pages, and each page is itself the key object the ViewPager tracks.
     */
    private class ViewAdapter(private val context: Context, private val space: Space, private val holder: MoreViewHolder) : PagerAdapter() {

        override fun getCount(): Int {
            return 2
        }

        /**
         * Identity comparison works because instantiateItem returns the inflated layout as the
         * key.
         */
        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view === any
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layout = initLayout(position, container)
            container.addView(layout)
            return layout
        }

        /**
         * Removes the same view that instantiateItem added, so a destroyed page leaves nothing
         * behind in the container.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Only positions 0 and 1 inflate a layout. getCount returns 2, so the ViewPager requests
         * no other position; any other value would leave layout null and make the final cast fail.
         */
        private fun initLayout(position: Int, container: ViewGroup): RelativeLayout {
            var layout: RelativeLayout? = null
            if (position == 0) {
                // A null token hides the invite block and shows the login/register block instead.
                val session = PreferencesStore.getToken()
                layout = LayoutInflater.from(context).inflate(R.layout.widget_view_me_space, container, false) as RelativeLayout
                val spaceIcon = layout.findViewById<SimpleDraweeView>(R.id.space_info)
                spaceIcon.setImageURI("res://" + context.packageName + "/" + R.mipmap.ic_launcher)
                val spaceName = layout.findViewById<MyTextView>(R.id.space_name)
                val spaceType = layout.findViewById<ImageView>(R.id.space_type)
                spaceName.text = space.name
                val btn = layout.findViewById<RelativeLayout>(R.id.invite_btn)
                if (session == null) {
                    layout.findViewById<View>(R.id.invite_layout).setVisibility(View.GONE)
                    layout.findViewById<View>(R.id.login_or_register).setVisibility(View.VISIBLE)
                } else {
                    layout.findViewById<View>(R.id.invite_layout).setVisibility(View.VISIBLE)
                    layout.findViewById<View>(R.id.login_or_register).setVisibility(View.GONE)
                }
                // An empty join_mode skips the whole when, so the badge keeps its visibility from
                // the layout. "pay" also leaves it untouched.
                if (!StringUtils.isEmpty(space.join_mode))
                    when (space.join_mode) {
                        "public" -> spaceType.visibility = View.GONE
                        "pay" -> {
                        }
                        "question" -> {
                            spaceType.visibility = View.VISIBLE
                            spaceType.background = context.resources.getDrawable(R.mipmap.icon_privacy_space)
                        }
                        else -> spaceType.visibility = View.GONE
                    }
                // The button carries this Space in its tag before it is handed to the holder's
                // click registration.
                btn.tag = space
                holder.addOnClickListener(btn)
            } else if (position == 1) {
                layout = LayoutInflater.from(context).inflate(R.layout.widget_view_me_space_desc, container, false) as RelativeLayout
                val desc = layout.findViewById<MyTextView>(R.id.space_desc)
                // When the description is empty, a fixed string resource is shown instead.
                if (StringUtils.isEmpty(space.description))
                    desc.setText(R.string.board_desc_null)
                else
                    desc.text = space.description
                val masterIcon = layout.findViewById<SimpleDraweeView>(R.id.space_master_icon)
                val webMaster = layout.findViewById<MyTextView>(R.id.space_master_name)
                val number = layout.findViewById<MyTextView>(R.id.space_number)
                val date = layout.findViewById<MyTextView>(R.id.space_date)
                number.text = space.users_count.toString()
                // created_ts is scaled by 1000 before it is truncated to Long. For example, 12.345
                // becomes 12345 before it is passed to compTime.
                date.text = StringUtils.compTime((java.lang.Double.valueOf(space.created_ts) * 1000).toLong())
                // With no webmaster, the avatar, name and space_master views are all hidden.
                // Otherwise they are shown, and tapping the avatar calls
                // AvatarClickUtils.clickToMyProfile with that webmaster.
                if (space.webmaster != null) {
                    masterIcon.visibility = View.VISIBLE
                    webMaster.visibility = View.VISIBLE
                    layout.findViewById<View>(R.id.space_master).visibility = View.VISIBLE
                    masterIcon.setImageURI(space.webmaster.avatar.url + StringUtils.buildImageResize(masterIcon))
                    webMaster.text = space.webmaster.username
                    masterIcon.setOnClickListener { AvatarClickUtils.clickToMyProfile(context, space.webmaster) }
                } else {
                    masterIcon.visibility = View.GONE
                    webMaster.visibility = View.GONE
                    layout.findViewById<View>(R.id.space_master).visibility = View.GONE
                }

            }
            return layout as RelativeLayout
        }
    }
}
