/*
 * Shows one editable row per traveller in a RecyclerView and writes every edit straight back into
 * the matching travellersList entry. onBindViewHolder fills a row from its Travellers object,
 * picks the gender toggle, rebuilds the id card spinner and shows or hides the card fields from
 * AppData settings. The listeners are set up once per ViewHolder in its init block. They write
 * back at adapterPosition, so a recycled holder always updates the traveller it currently shows.
 * Taps on the two passport date fields are not handled here; they are passed to
 * onItemClickListener with the row position.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * The Travellers objects in travellersList are changed in place, so the caller reads the entered
 * data from the same list. Spinner positions index idCardList while the labels come from
 * idCardNames, so both lists must hold the same entries in the same order, header first.
 */
class TravellersAdapter(
    val context: Context,
    private val onItemClickListener: OnItemClickListener,
    var travellersList: List<Travellers>,
    var idCardList: List<FeedbackType>,
    private val idCardNames: List<String>
) :
    RecyclerView.Adapter<TravellersAdapter.ViewHolder>() {
    var TAG = TravellersAdapter::class.java.simpleName
    /**
     * This starting instance is replaced on every bind, so the field only ever holds the adapter
     * of the last row bound.
     */
    private var arrayAdapter = ArrayAdapter<String>(context, R.layout.spinner_layout, idCardNames)
    /**
     * Both display settings are read once, when the adapter is built, and fall back to the
     * R.string.empty resource when no passengerDetailsConfig is present.
     */
    var idCardNumber: String = AppData.passengerDetailsConfig?.idNo ?: context.getString(
        R.string.empty)
    var idCardType: String = AppData.passengerDetailsConfig?.idType ?: context.getString(
        R.string.empty)
    /**
     * Starts as a default AppColorCodes and is replaced in init by the stored colour response when
     * one exists; it stays nullable because that getter can return null.
     */
    var colorCodes : AppColorCodes? = AppColorCodes()

    init {
        ModelPreferencesManager.getAppColorResponse()?.let {
            colorCodes = ModelPreferencesManager.getAppColorResponse()
        }

    }
    /**
     * Inflate the new view and return
     * */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.child_travellers, parent, false)
        return ViewHolder(view)
    }


    /**
     * Rows map one to one onto travellersList, so a change in its size needs a notify call before
     * the list shows it.
     */
    override fun getItemCount(): Int {
        return travellersList.size
    }


    /**
     * Setting the text here fires the ViewHolder's TextWatchers, which write the same values back
     * into the traveller, so the model stays unchanged.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val traveller = travellersList[position]
        // Every field shows this traveller's own entry (empty when there is none yet), so a
        // recycled row keeps nothing of the traveller it showed before.
        holder.etFirstName.setText(traveller.firstName ?: "")
        holder.etAge.setText(traveller.age ?: "")
        holder.etLastName.setText(traveller.lastName ?: "")
        holder.etCardNumber.setText(traveller.idCardNumber ?: "")
        holder.etPlace.text = traveller.place ?: ""
        holder.tvIssueDate.text = traveller.passportIssueDate ?: ""
        holder.tvExpiryDate.text = traveller.passportExpiryDate ?: ""
        // The label is numbered from one: position 0 shows "Passenger 1".
        holder.tvPassengerNumber.text = "Passenger " + (position + 1)
        holder.tvSeatNo.text = travellersList[position].seatNumber

        // A gender the user chose is kept. Until then a null isLadiesSeat falls to the else
        // branch, so only an explicit false selects "Mr"; null and true both select "Ms".
        if (traveller.gender == "Mr" || traveller.gender == null && traveller.isLadiesSeat != null && !traveller.isLadiesSeat!!) {
            // Storing the result means the next bind of this row takes the gender == "Mr" branch
            // directly and no longer depends on isLadiesSeat.
            travellersList[position].gender = "Mr"
            colorCodes?.let {
                changeColorCode(
                    it.iconsAndButtonsColor,
                    holder.layoutMale, 4,
                    it.textTitleColor
                )
                changeColorCode(
                    it.iconsAndButtonsColor,
                    holder.tvSeatNo, 0,
                    it.textTitleColor
                )

            }
            holder.layoutFemale.setBackgroundColor(context.resources.getColor(R.color.colorDimShadow5))
            holder.tvMale.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.tvFemale.setTextColor(context.resources.getColor(R.color.colorText))
        } else {
            // Any value other than "Mr", including an unknown string, is replaced here by "Ms".
            travellersList[position].gender = "Ms"
            holder.layoutMale.setBackgroundColor(context.resources.getColor(R.color.colorDimShadow5))
            colorCodes?.let {
                changeColorCode(
                    it.iconsAndButtonsColor,
                    holder.layoutFemale, 4,
                    it.textTitleColor
                )
            }
            holder.tvMale.setTextColor(context.resources.getColor(R.color.colorText))
            holder.tvFemale.setTextColor(context.resources.getColor(R.color.colorWhite))
        }

        // A fresh adapter is built for each bind. Position 0 is the header: isEnabled keeps it
        // from being picked in the dropdown, and getDropDownView draws it in colorDim.
        arrayAdapter = object : ArrayAdapter<String>(context, R.layout.spinner_layout, idCardNames) {
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }

            //set header textcolor
            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                if (position == 0) {
                    view.setTextColor(context.resources.getColor(R.color.colorDim))
                }
                return view
            }

        }

        holder.spinnerCardType.adapter = arrayAdapter
        // The new adapter starts at the header: the traveller's own id card type is selected again.
        holder.spinnerCardType.setSelection(maxOf(0, idCardList.indexOfFirst { it.id == traveller.idCardType }))
        // "Hide" hides the card number only while passport details are disabled; any other
        // non-empty value shows it. When the setting is empty, visibility is left as the layout or
        // an earlier bind set it.
        if (idCardNumber.isNotEmpty()) {
            if (idCardNumber == "Hide" && !AppData.isPassportDetailEnabled()) {
                gone(holder.txtCardNumber)
            } else {
                visible(holder.txtCardNumber)
            }
        }
        // Same rule as above, applied to the card type spinner.
        if (idCardType.isNotEmpty()) {
            if (idCardType == "Hide" && !AppData.isPassportDetailEnabled()) {
                gone(holder.layoutCardSpinner)
            } else {
                visible(holder.layoutCardSpinner)

            }
        }

        // The tag combines the passport date string resource and the traveller's journeyType, so
        // the listener can tell which date field was tapped. The position is the one captured at
        // bind time.
        holder.tvIssueDate.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    holder.tvIssueDate.tag = context.getString(R.string.passportIssueDate)+ " " + travellersList[position].journeyType
                    onItemClickListener.onClick(holder.tvIssueDate, position)
                }

            }
        )

        holder.tvExpiryDate.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    holder.tvExpiryDate.tag = context.getString(R.string.passportExpiryDate) + " "  + travellersList[position].journeyType
                    onItemClickListener.onClick(holder.tvExpiryDate, position)
                }

            }
        )
    }


    /**
     * Listeners are attached once per holder, not per bind. Each one reads adapterPosition when it
     * fires, so it edits whichever traveller the holder is showing at that moment.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val etFirstName = view.findViewById<TextInputEditText>(R.id.etFirstName)
        val etLastName = view.findViewById<TextInputEditText>(R.id.etLastName)
        val etAge = view.findViewById<TextInputEditText>(R.id.etAge)
        val etCardNumber = view.findViewById<TextInputEditText>(R.id.etCardNumber)
        val spinnerCardType = view.findViewById<Spinner>(R.id.spinnerCardType)
        val txtCardNumber = view.findViewById<TextInputLayout>(R.id.txtCardNumber)
        val layoutCardSpinner = view.findViewById<LinearLayout>(R.id.layoutCardSpinner)
        val layoutMale = view.findViewById<LinearLayout>(R.id.layout_male)
        val layoutPassportInfo = view.findViewById<LinearLayout>(R.id.layoutPassportInfo)
        val layoutFemale = view.findViewById<LinearLayout>(R.id.layout_female)
        val tvMale = view.findViewById<TextView>(R.id.tvMale)
        val tvFemale = view.findViewById<TextView>(R.id.tvFemale)
        val tvPassengerNumber = view.findViewById<TextView>(R.id.tvPassengerNumber)
        val tvSeatNo = view.findViewById<TextView>(R.id.tvSeatNo)
        val tvIssueDate = view.findViewById<TextView>(R.id.tvIssueDate)
        val tvExpiryDate = view.findViewById<TextView>(R.id.tvExpiryDate)
        val etPlace = view.findViewById<TextView>(R.id.etPlace)
        init {

            // Only afterTextChanged is used; the full text of the field replaces the traveller's
            // firstName on every keystroke.
            etFirstName.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    travellersList[adapterPosition].firstName = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            etLastName.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    travellersList[adapterPosition].lastName = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            etAge.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    travellersList[adapterPosition].age = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            etCardNumber.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    travellersList[adapterPosition].idCardNumber = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // Repeats the "Mr" styling from onBindViewHolder, except that the seat number is not
            // recoloured, then records the choice so a later bind restores it.
            layoutMale.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    colorCodes?.let {
                        changeColorCode(
                            it.iconsAndButtonsColor,
                            layoutMale, 4,
                            it.textTitleColor
                        )
                    }
                    layoutFemale.setBackgroundColor(context.resources.getColor(R.color.colorDimShadow5))
                    tvMale.setTextColor(context.resources.getColor(R.color.colorWhite))
                    tvFemale.setTextColor(context.resources.getColor(R.color.colorText))
                    travellersList[adapterPosition].gender = "Mr"

                }

            })
            // Mirror of the male toggle: it greys the male side, highlights the female side and
            // stores "Ms".
            layoutFemale.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    layoutMale.setBackgroundColor(context.resources.getColor(R.color.colorDimShadow5))
                    colorCodes?.let {
                        Log.d(TAG, "iconsAndButtonsColor " + it.iconsAndButtonsColor)
                        changeColorCode(
                            it.iconsAndButtonsColor,
                            layoutFemale, 4,
                            it.textTitleColor
                        )
                    }
                    tvMale.setTextColor(context.resources.getColor(R.color.colorText))
                    tvFemale.setTextColor(context.resources.getColor(R.color.colorWhite))
                    travellersList[adapterPosition].gender = "Ms"
                }

            })

            // The spinner position is used directly as an index into idCardList. This also fires
            // when the selection is set from code, so a bind can reset the traveller's idCardType
            // to the entry found for the header.
            spinnerCardType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    Log.d(TAG, "idCardList " + idCardList[position].id)
                    travellersList[adapterPosition].idCardType = idCardList[position].id
                    // The passport section is shown only for the card type whose id is 3, and only
                    // while passport details are enabled; any other selection hides it again.
                    if (idCardList[position].id == 3 && AppData.isPassportDetailEnabled()) {
                        visible(layoutPassportInfo)

                    } else {
                        gone(layoutPassportInfo)
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

            // etPlace is a plain TextView but still supports a TextWatcher, so setting its text
            // during bind goes through this watcher too.
            etPlace.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    travellersList[adapterPosition].place = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

        }
    }

}
