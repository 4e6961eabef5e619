/*
 * Shows the user's courses in a RecyclerView and lets a text query narrow the list. The adapter
 * keeps two lists: courseList is the full source, and courseFilterList holds the rows that are
 * counted and bound. A Filter rebuilds courseFilterList from courseList on each query, then swaps
 * it in and refreshes the whole list. Binding fills the names, the enrollment label and a
 * token-authorised image, and sets a click that opens CourseDetailActivity.
 */
package talribex.bodhihealtheducation.medlearn.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.activity.CourseDetailActivity
import talribex.bodhihealtheducation.medlearn.network.models.MyCourses
import com.bumptech.glide.Glide
import java.util.Locale

class MyCoursesAdapter(private val mContext: Activity, private val courseList: MutableList<MyCourses.MyCoursesItem>, private val mToken:String) : RecyclerView.Adapter<MyCoursesAdapter.MyViewHolder>(), Filterable {

    /**
     * These are the rows currently shown. getItemCount and onBindViewHolder read only this list,
     * and publishResults replaces it.
     */
    var courseFilterList = mutableListOf<MyCourses.MyCoursesItem>()

    init {
        // This points at the same list object as courseList, so every course is shown before any
        // filtering.
        courseFilterList = courseList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCoursesAdapter.MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_course_list, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyCoursesAdapter.MyViewHolder, position: Int) {
        val course = courseFilterList.get(position)
            // Views are filled only when status is 1. For any other status this method sets
            // nothing on the holder.
            if(course.status == 1) {
                holder.courseName.text = course.shortname
                holder.courseDetail.text = course.fullname

                Log.d("image.....", "${course.courseimage}?forcedownload=1")

                if (course.status == 1) {
                    holder.enrollStatus.text = "ENROLLED"
                } else {
                    holder.enrollStatus.text = "NOT ENROLLED"
                }

                // The token is appended to the image value after an '&'. The drawable covers
                // loading, a failed load and a null model.
                Glide.with(mContext).load("${course.courseimage}&token=$mToken")
                    .centerCrop()
                    .placeholder(R.drawable.image_not_available)
                    .error(R.drawable.image_not_available)
                    .fallback(R.drawable.image_not_available)
                    .into(holder.courseImage)

                if (course.status == 1) {
                    // Each bind sets a fresh listener on the row, replacing any listener a
                    // recycled holder carried. The four extras are what CourseDetailActivity
                    // receives.
                    holder.parentLL.setOnClickListener {
                        val intent = Intent(mContext, CourseDetailActivity::class.java)
                        intent.putExtra("courseImage", course.courseimage)
                        intent.putExtra("courseName", course.shortname)
                        intent.putExtra("courseDesc", course.summary)
                        intent.putExtra("courseId",course.id)
                        ContextCompat.startActivity(mContext,intent,null)
                    }
                }
            }
    }

    override fun getItemCount(): Int {
        return courseFilterList.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            @SuppressLint("DefaultLocale")
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence.toString()
                val filterResults = FilterResults()
                // Runs on a worker thread, so the shown list changes only in publishResults.
                if (charString.isEmpty()) {
                    // An empty query returns the original list object itself, so clearing the
                    // search restores every course.
                    filterResults.values = courseList
                } else {
                    val filteredList =  mutableListOf<MyCourses.MyCoursesItem>()
                    // For example, the query "ANA" keeps a row whose shortname is "Anatomy 101",
                    // because both sides are lowercased with Locale.ROOT before the substring
                    // check.
                    for (row in courseList) {

                        // case-insensitive match on the course short name
                        if (row.shortname.lowercase(Locale.ROOT)
                                .contains(charString.lowercase(Locale.ROOT))
                        ) {
                            filteredList.add(row)
                        }
                    }
                    filterResults.values = filteredList
                }
                return filterResults
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The cast relies on values being the list set in performFiltering. A full refresh
                // is used because any set of rows may have changed.
                courseFilterList = results?.values as MutableList<MyCourses.MyCoursesItem>
                notifyDataSetChanged()
            }
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var courseName: TextView = itemView.findViewById(R.id.tv_course_name)
        var courseDetail: TextView = itemView.findViewById(R.id.tv_course_details)
        var enrollStatus: TextView = itemView.findViewById(R.id.enrolled_status)
        var courseImage: ImageView = itemView.findViewById(R.id.courseImage)
        var parentLL: LinearLayout = itemView.findViewById(R.id.parent_ll)
    }
}
