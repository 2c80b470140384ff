package com.brivato.countryLanguageSelection

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import databinding.CountryItemBinding
import model.CountryEntry
import resources.AppDrawables

/**
 * Each entry has separate English and Arabic selection flags. After any tap, at most one flag
 * across the whole list is true.
 */
class CountryListAdapter(
    private val context: Context,
    val countryEntries: List<CountryEntry>,
    val countrySelectionListener: CountrySelectionListener
) : RecyclerView.Adapter<CountryListAdapter.CountryViewHolder>() {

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
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val binding = CountryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CountryViewHolder(binding)
    }

    /**
     * On below line we are creating a new class for our view holder which
     * will we extending our view holder class.
     */
    inner class CountryViewHolder(val binding: CountryItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val enFlag: ImageView = binding.ivCountryFlagEn
        val arFlag: ImageView = binding.ivCountryFlagAr
        val englishTitle: TextView = binding.tvEnglishTitle
        val arabicTitle: TextView = binding.tvArabicTitle
        val enContainer: ConstraintLayout = binding.clEnCountryContainer
        val arContainer: ConstraintLayout = binding.clArCountryContainer
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    /**
     * On below line we are creating a new method as on bind view holder,
     * inside this method we are setting the data from our array list along
     * with click listener for our item of recycler view.
     */
    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        // on below line we are setting data to our text view and image view.
        val countryEntry : CountryEntry = countryEntries[position]
        holder.enFlag.setImageResource(countryEntry.flagRes())
        holder.arFlag.setImageResource(countryEntry.flagRes())
        holder.englishTitle.text = context.getString(countryEntry.englishTitleRes())
        holder.arabicTitle.text = context.getString(countryEntry.arabicTitleRes())
        // Both branches are needed because holders are recycled. Without the null reset, a reused
        // row would keep a previous highlight.
        if (countryEntry.isEnSelected) {
            holder.enContainer.background= ContextCompat.getDrawable(context,AppDrawables.selectedBackground)
        }else{
            holder.enContainer.background= null
        }
        if (countryEntry.isArSelected) {
            holder.arContainer.background= ContextCompat.getDrawable(context,AppDrawables.selectedBackground)
        }else{
            holder.arContainer.background= null
        }
        holder.enContainer.setOnClickListener {
            // indexOf returns the first entry equal to the tapped one, and only that index is
            // marked.
            val selectedCountryIndex = countryEntries.indexOf(countryEntry)
            // Example: tapping the English side of entry 2 in a list of 4 leaves isEnSelected true
            // only at index 2 and every isArSelected false.
            countryEntries.forEachIndexed { index, entry ->
                entry.isArSelected = false
                entry.isEnSelected = selectedCountryIndex == index
            }
            countrySelectionListener.onCountrySelected(countryEntry)
            // Every row's flags may have changed, so the whole list is rebound, not just this row.
            this.refresh()
        }

        // Mirrors the English handler: clears all English flags and sets the Arabic flag on the
        // tapped entry only.
        holder.arContainer.setOnClickListener {
            val selectedCountryIndex = countryEntries.indexOf(countryEntry)
            countryEntries.forEachIndexed { index, entry ->
                entry.isEnSelected = false
                entry.isArSelected = selectedCountryIndex == index
            }
            countrySelectionListener.onCountrySelected(countryEntry)
            this.refresh()
        }
    }

    interface CountrySelectionListener {
        fun onCountrySelected(entry: CountryEntry?)
    }
}
