/*
 * Builds one row per course category. Each row shows a heading taken from the category's first
 * course, embeds that category's courses through CourseGridAdapter, and opens CourseListActivity
 * when the heading is tapped. The first entry of courseList is skipped, so the row count and the
 * index used in binding are both shifted by one and must be changed together.
 */
package talribex.bodhihealtheducation.medlearn.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.activity.CourseListActivity
import talribex.bodhihealtheducation.medlearn.network.models.Courses

class CourseCategoryAdapter(
    private val mContext: Activity,
    private val courseList: List<Courses.CoursesItem>,
    private val mToken: String

) : RecyclerView.Adapter<CourseCategoryAdapter.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var courseCategory: TextView = view.findViewById(R.id.category_name)
        var childRecyclerView: RecyclerView = view.findViewById(R.id.recyclerView_child)
        var categoryName_ll = view.findViewById<View>(R.id.ll_category_name)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_course_category, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CourseCategoryAdapter.MyViewHolder, position: Int) {
        // The first entry of the list is not shown, so rows are offset by one
        val course = courseList[position + 1]
        // Each category must hold at least one course, because its first course supplies the
        // heading, and an empty inner list throws here.
        holder.courseCategory.text = course.course[0].categoryname

        // A one-column grid lays the child courses out as a vertical list. A fresh manager and
        // adapter are made on every bind, so a recycled row shows only the category now bound to
        // it.
        holder.childRecyclerView.layoutManager = GridLayoutManager(mContext, 1)
        val adapter = CourseGridAdapter(mContext, (course.course), mToken)
        holder.childRecyclerView.adapter = adapter

        holder.categoryName_ll.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                val i = Intent(mContext, CourseListActivity::class.java)
                // The extra is the row position, not the list index: row 0 shows courseList[1] but
                // sends 0.
                i.putExtra("position",position)
                i.putExtra("categoryName",course.course[0].categoryname)
                ContextCompat.startActivity(mContext, i, null)
            }
        })

    }

    override fun getItemCount(): Int {
        return courseList.size - 1
    }
}
