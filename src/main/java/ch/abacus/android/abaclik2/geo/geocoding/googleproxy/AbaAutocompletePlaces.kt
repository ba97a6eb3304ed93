/*
 * Turns an autocomplete text field into a place search backed by GooglePlacesProxy. Typing at
 * least three characters calls getSuggestions, and the proxy answers through onPredictionsFound,
 * which rebuilds the two-line dropdown. Picking an entry replaces the text and calls getPlace,
 * whose answer in onPlaceFound goes to the OnPlaceSelectedListener. A clear icon at the end of the
 * field empties it and reports onSearchCleared. blockListUpdate is shared by setText, onItemClick
 * and onTextChanged, so text set by the code starts no new query.
 */
package ch.abacus.android.abaclik2.geo.geocoding.googleproxy

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import ch.abacus.android.abaclik2.R
import ch.abacus.android.abaclik2.geo.geocoding.googleproxy.GooglePlacesProxy.GooglePlace
import ch.abacus.android.abaclik2.geo.geocoding.googleproxy.GooglePlacesProxy.GoogleSuggestion
import okhttp3.ResponseBody
import java.util.UUID

class AbaAutocompletePlaces(context: Context, attrSet: AttributeSet)
    : AppCompatAutoCompleteTextView(
    context, attrSet
), GooglePlacesProxy.OnAPICallListener, AdapterView.OnItemClickListener {
    /**
     * Holds the suggestions behind the dropdown in the same order, so onItemClick can index it by
     * position.
     */
    private var places: List<GooglePlacesProxy.GoogleSuggestion>? = null

    private val proxy = GooglePlacesProxy(context)
    private var onPlaceSelectedListener: OnPlaceSelectedListener? = null

    // Disable list update OnTextChanged events when we have just selected
    private var blockListUpdate = false

    init {
        with(resources) {
            val imgClearButton = getDrawable(R.drawable.ic_slider_clear)
            val searchIcon = getDrawable(R.drawable.ic_slider_search)

            setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, imgClearButton, null)

            // Index 2 is the right-hand drawable. A lift inside the rightmost icon width clears
            // the text: for example, with width 500, padding 16 and a 48-pixel icon, any x above
            // 436. Returning false keeps normal touch handling such as cursor placement.
            setOnTouchListener(OnTouchListener { _, event ->
                if (compoundDrawables[2] == null) {
                    return@OnTouchListener false
                }
                if (event.action != MotionEvent.ACTION_UP) {
                    return@OnTouchListener false
                }
                if (event.x > width - paddingRight - imgClearButton.intrinsicWidth) {
                    text.clear()
					onPlaceSelectedListener?.onSearchCleared()
                }
                false
            })
        }

        maxLines = 1
        inputType = InputType.TYPE_CLASS_TEXT
        onItemClickListener = this@AbaAutocompletePlaces
        proxy.setOnAPICallListener(this@AbaAutocompletePlaces)
        // Installs an empty adapter so the field has one before any suggestions arrive.
        updateSuggestionList()
    }

    fun setOnPlaceSelectedListener(listener: OnPlaceSelectedListener?) {
        onPlaceSelectedListener = listener
    }

    private fun updateSuggestionList(list: ArrayList<GooglePlacesProxy.GoogleSuggestion> = ArrayList()) {
        // A new adapter is built for each list. getView overwrites both rows with label and
        // sublabel, since the base adapter would fill text1 from toString alone.
        val adapter = object : ArrayAdapter<GoogleSuggestion?>(
                context, android.R.layout.simple_list_item_2, android.R.id.text1, list as List<GoogleSuggestion?>
            ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val tv1 = view.findViewById<TextView>(android.R.id.text1)
                val tv2 = view.findViewById<TextView>(android.R.id.text2)
                tv1.text = list[position]?.label
                tv2.text = list[position]?.sublabel
                tv2.setTextAppearance(android.R.style.TextAppearance_Holo_Small)
                return view
            }
        }
        setAdapter(adapter)
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, itemId: Int, id: Long) {
        // The flag is raised before the text is replaced, so the change does not send the chosen
        // label back as a new query.
        blockListUpdate = true
        val p = places!![itemId]
        replaceText(convertSelectionToString(p.label))
        p.placeId?.let { proxy.getPlace(it) }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        blockListUpdate = true
        super.setText(text, type)
    }

    override fun onTextChanged(
            text: CharSequence?,
            start: Int,
            length: Int,
            count: Int
    ) {
        // Queries when the text, or the inserted run, reaches three characters: typing ab does
        // nothing, and abc queries. Any other change clears blockListUpdate, so a block lasts for
        // one change only.
        if (text != null && !blockListUpdate && (count >= 3 || text.length >= 3)) {
            proxy.getSuggestions("$text")
        } else {
            blockListUpdate = false
        }
        super.onTextChanged(text, start, length, count)
    }

    override fun onPlaceFound(place: GooglePlace?) {
        onPlaceSelectedListener?.onPlaceSelected(place)
    }

    override fun onPredictionsFound(suggestions: List<GoogleSuggestion>) {
        // Empty results leave the current adapter and places in place. The adapter gets its own
        // copy of the list.
        if (suggestions.isNotEmpty()) {
            places = suggestions
            val list = ArrayList<GoogleSuggestion>().apply { addAll(suggestions) }
            updateSuggestionList(list)
        }
    }

    override fun onNearbyFound(sid: UUID, response: ResponseBody?) {

    }

    override fun onRawPredictionsFound(response: ResponseBody?) {

    }

    /**
     * Errors go to standard output only, and the dropdown keeps its last suggestions.
     */
    override fun onCallError(msg: String?) {
        println("[Error] $msg")
    }

    /**
     * onSearchCleared fires only from the clear icon, not when the user deletes text by typing.
     */
    interface OnPlaceSelectedListener {
        fun onPlaceSelected(place: GooglePlace?)
		fun onSearchCleared()
    }
}
