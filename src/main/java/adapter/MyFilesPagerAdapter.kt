package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import app.files.BraveroFilesFragment
import app.files.DownloadsFragment
import app.files.DrararenFilesFragment
import com.quamero.app.R

/**
 * Pages of the My Files screen, in tab order: the Bravero account's files, the Drararen
 * account's folders and files, and the downloaded videos.
 */
class MyFilesPagerAdapter(private val activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * Tab order. Its size is the page count, and createFragment must give each index the page
     * whose title sits at that index here.
     */
    private val titles = intArrayOf(
        R.string.bravero_files_title,
        R.string.drararen_files_title,
        R.string.my_files_tab_downloads
    )

    override fun getItemCount(): Int = titles.size

    /**
     * Any position past 1 gives the downloads page. Positions come from getItemCount, so only 2
     * reaches that branch.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> BraveroFilesFragment()
        1 -> DrararenFilesFragment()
        else -> DownloadsFragment()
    }

    /**
     * Title of the tab at this position, as the tab strip shows it.
     */
    fun getPageTitle(position: Int): String = activity.getString(titles[position])
}
