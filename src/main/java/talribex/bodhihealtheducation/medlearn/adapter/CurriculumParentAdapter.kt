/*
 * Shows curriculum sections as rows, each with a nested list of that section's modules, and never
 * shows the first section. The row at position p binds section p+1, gives that section's modules
 * to a new CurriculumChildAdapter in a one-column grid, and shows the section summary as HTML in a
 * dialog when the header is tapped. getItemCount and onBindViewHolder share this shift by one and
 * must change together.
 */
package talribex.bodhihealtheducation.medlearn.adapter

import android.app.Activity
import android.app.Dialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.network.models.Curriculum

class CurriculumParentAdapter(private val mContext: Activity, private val courseId: Int, private val curriculumList: List<Curriculum.CurriculumItem>) : RecyclerView.Adapter<CurriculumParentAdapter.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var section: TextView
        var headerLL: LinearLayout
        var childRecyclerView: RecyclerView

        init {
            section = view.findViewById(R.id.section)
            headerLL = view.findViewById(R.id.header_ll)
            childRecyclerView = view.findViewById(R.id.child_recyclerView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_curriculum_parent, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        //The first section of the list is skipped.
        val section = curriculumList[position+1]
        holder.section.text = section.name
        // A fresh layout manager and child adapter are set on every bind, so a recycled row
        // replaces the previous section's modules.
        holder.childRecyclerView.layoutManager = GridLayoutManager(mContext, 1)
        val adapter = CurriculumChildAdapter(mContext,courseId,section.modules)
        holder.childRecyclerView.adapter = adapter
        holder.headerLL.setOnClickListener {
            showInfoDialog(section.summary!!) //Show Section Summary
        }
    }

    override fun getItemCount(): Int {
        // With a single section, the list shows no rows.
        return curriculumList.size - 1 //Section Size remove section 1
    }


    private fun showInfoDialog(infoText:String){
        // Logs the raw summary HTML, then builds the same wrap-content info dialog used for
        // modules.
        Log.d("string......", infoText)
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_info)
        dialog.setCancelable(true)

        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(dialog.window!!.attributes)
        wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val webView: WebView = dialog.findViewById(R.id.webView)
        webView.loadDataWithBaseURL(null, infoText, "text/html", "UTF-8", null)

        val close: AppCompatButton = dialog.findViewById(R.id.close)
        close.setOnClickListener {dialog.dismiss()}
        dialog.show()
        dialog.window!!.attributes = wmlp
    }

}
