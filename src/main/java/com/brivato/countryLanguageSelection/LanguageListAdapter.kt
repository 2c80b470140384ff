package com.brivato.countryLanguageSelection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import databinding.LanguageItemBinding
import model.CountryEntry
import resources.AppResources

class LanguageListAdapter(
    private val context: Context,
    private val countryEntries: List<CountryEntry>,
    private var selectedLanguage: String,
    private val listener: LanguageSelectionListener
) : RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder>() {

    /**
     * On below line we are creating a new method as get item count to get the size of our list.
     */
    override fun getItemCount(): Int {
        return countryEntries.size
    }

    /**
     * On below line we are creating a new method as on create view holder,
     * inside this method we are initializing our layout file for our item of recycler view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val binding = LanguageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LanguageViewHolder(binding)
    }

    /**
     * Every row's title and layout direction depend on the language, so all rows are rebound.
     */
    fun setLanguage(language: String) {
        this.selectedLanguage = language
        notifyDataSetChanged()
    }

    /**
     * On below line we are creating a new class for our view holder which
     * will we extending our view holder class.
     */
    inner class LanguageViewHolder(binding: LanguageItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val flag: ImageView
        val name: TextView
        val layout: LinearLayout

        init {
            // The item layout's root must be a LinearLayout, or this cast throws when the holder
            // is created.
            layout = binding.root as LinearLayout
            flag = binding.ivCountryFlag
            name = binding.tvCountryName
        }
    }

    /**
     * On below line we are creating a new method as on bind view holder,
     * inside this method we are setting the data from our array list along
     * with click listener for our item of recycler view.
     */
    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        // on below line we are setting data to our text view and image view.
        val current = countryEntries[position]
        holder.flag.setImageResource(current.flagRes())
        // Any value other than "ar" is treated as English.
        if (selectedLanguage == "ar") {
            // The territories entry is matched by resource id and shown with its dedicated
            // per-language titles instead of its own title resources.
            holder.name.text =
                if (current.englishTitleRes() == AppResources.territoriesTitle) context.getString(AppResources.territoriesTitleAr) else context.getString(
                   current.arabicTitleRes()
                )
        } else {
            holder.name.text =
                if (current.englishTitleRes() == AppResources.territoriesTitle) context.getString(AppResources.territoriesTitleEn) else context.getString(
                    current.englishTitleRes()
                )
        }
        // The LTR branch is needed because recycled rows may still carry RTL from an earlier bind.
        if (selectedLanguage == "ar") {
            holder.layout.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            holder.layout.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        // The click passes the entry that was bound at this position.
        holder.layout.setOnClickListener { listener.onItemSelected(current) }
    }

    /*
     * Passes the tapped country entry to the listener.
     */
    interface LanguageSelectionListener {
        fun onItemSelected(countryEntry: CountryEntry)
    }
}
