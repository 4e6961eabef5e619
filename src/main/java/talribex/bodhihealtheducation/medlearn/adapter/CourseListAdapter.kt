/*
 * Lists the courses of one set as cards showing the short name, full name, image and enrollment
 * label, and opens CourseDetailActivity when an enrolled card is tapped. It uses the same layout
 * and views as CourseGridAdapter and also fills the detail text with the full name. Click handling
 * differs from that adapter: the listener is set or cleared on each bind according to status,
 * instead of status being checked inside the click.
 */
package talribex.bodhihealtheducation.medlearn.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.activity.CourseDetailActivity
import talribex.bodhihealtheducation.medlearn.network.models.Courses

import com.bumptech.glide.Glide

class CourseListAdapter(
    private val mContext: Activity,
    private val courseList: List<Courses.CoursesItem.Course>,
    private val mToken: String
) : RecyclerView.Adapter<CourseListAdapter.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var courseName: TextView = view.findViewById(R.id.tv_course_name)
        var courseDetail: TextView = view.findViewById(R.id.tv_course_details)
        var enrollStatus: TextView = view.findViewById(R.id.enrolled_status)
        var courseImage: ImageView = view.findViewById(R.id.courseImage)
        var parentLL: LinearLayout = view.findViewById(R.id.parent_ll)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_course_list, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CourseListAdapter.MyViewHolder, position: Int) {
        val course = courseList[position]
        holder.courseName.text = course.shortname
        holder.courseDetail.text = course.fullname
        // The token is appended after '&' to join the image URL's query. The placeholder drawable
        // covers both loading and a failed load.
        Glide.with(mContext)
            .load(course.courseimage + "&token=" + mToken)
            .centerCrop()
            .placeholder(R.drawable.image_not_available)
            .error(R.drawable.image_not_available)
            .fallback(R.drawable.image_not_available)
            .into(holder.courseImage);
        // A status of 1 marks the course as enrolled. Every other value, 0 included, shows NOT
        // ENROLLED.
        if (course.status == 1) {
            holder.enrollStatus.text = "ENROLLED"
        } else {
            holder.enrollStatus.text = "NOT ENROLLED"
        }

        // A listener is attached only for enrolled courses, and a recycled row loses its old one.
        // No message is shown for the others.
        if (course.status == 1) {
            holder.parentLL.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // The intent carries the image URL without the token, plus the short name,
                    // summary and id, each under its own string key.
                    val i = Intent(mContext, CourseDetailActivity::class.java)
                    i.putExtra("courseImage", course.courseimage)
                    i.putExtra("courseName", course.shortname)
                    i.putExtra("courseDesc", course.summary)
                    i.putExtra("courseId", course.id)

                    ContextCompat.startActivity(mContext, i, null)

                }
            })
        } else {
            // Without this line, a card reused from an enrolled course would still open that
            // earlier course's details when tapped.
            holder.parentLL.setOnClickListener(null)
        }

    }

    /**
     * There is one card per course and no offset, unlike in the category list.
     */
    override fun getItemCount(): Int {
        return courseList.size
    }
}
