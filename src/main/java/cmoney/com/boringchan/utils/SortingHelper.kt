/*
 * Sorts lists of BoringChanSymbol by one chosen field and sets the sort-direction icons in a
 * header to match the chosen order. Each SortingMethod constant bundles four things: a SubPage
 * group, a sort on one nullable key, a SortStatus direction and a string resource id for its
 * label. A caller applies getSortedResult to its list, then passes the method's status to
 * setIconView with the tapped column's icon and all header icons. CUSTOM and NONE keep the
 * incoming order and map to SortStatus.NONE, which disables every icon. ISortingRefresh lets a
 * screen expose its current method and a refresh hook.
 */
package cmoney.com.boringchan.utils

import android.view.View
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.BoringChanSymbol
import java.util.Date

/**
 * The class has no state or members of its own; it only groups the nested types, which callers
 * reach as SortingHelper.SortingMethod, SortingHelper.SortStatus and so on.
 */
class SortingHelper<T : SortingHelper.ISortField> {

	/**
	 * Every property is nullable, so a missing value is reported as null rather than a default
	 * number. The SortingMethod selectors read properties with these same names from
	 * BoringChanSymbol.
	 */
	interface ISortField {
		val closePrice: Double?
		val singleVolume: Double?
		val totalVolumeValue: Long?
		val chipOneDay: Float?
		val chipFiveDay: Float?
		val chipTenDay: Float?
		val chipTwentyDay: Float?
		val chipSixtyDay: Float?
		val foreignNearOneDay: Long?
		val foreignNearTenDay: Long?
		val trustNearOneDay: Long?
		val trustNearTenDay: Long?
		val peRatio: Float?
		val monthRevenue: Float?
		val accumulateMonthRevenue: Float?
		val equity: Float?
		val codeValue: String?
		val timeValue: Date?
		val upDownRatioValue: Double?
	}

	/**
	 * SortStatus implements this, so each direction decides for itself how the header icons look.
	 */
	interface ToView {
		/**
		 * iconViewList should hold every icon in the header. The target may be in it or not,
		 * because it is filtered out before the rest are disabled.
		 */
		fun setIconView(targetIconView: View, iconViewList: List<View>)
	}

	/**
	 * Each SortingMethod constant implements this, so a caller can sort, read the direction and
	 * get the label without branching on the constant.
	 */
	interface DoSort {
		/**
		 * The sorting constants return a new list and leave the input untouched. CUSTOM and NONE
		 * return the same list instance they were given.
		 */
		fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol>
		/**
		 * Feed this to SortStatus.setIconView to draw the matching icon state.
		 */
		val status: SortStatus
		/**
		 * A string resource id, to be resolved through a Context or Resources before it is shown.
		 */
		val textResId: Int
	}

	/**
	 * Each constant overrides setIconView, so the icon behaviour follows from the enum value
	 * alone.
	 */
	enum class SortStatus : ToView {
		ASCENDING {
			override fun setIconView(targetIconView: View, iconViewList: List<View>) {
				//至於現在是升冪降冪只是較給targetIcon用
				targetIconView.isEnabled = true
				// isSelected is the only state that differs between ASCENDING and DESCENDING.
				// Whatever draws the icon must read the selected state to show the direction.
				targetIconView.isSelected = true

				// != calls equals, which View does not override, so only this exact target
				// instance is skipped. The other icons keep their old isSelected value and are
				// only disabled.
				iconViewList.filter { it != targetIconView }.forEach {
					it.isEnabled = false
				}
			}
		},
		DESCENDING {
			override fun setIconView(targetIconView: View, iconViewList: List<View>) {

				//至於現在是升冪降冪只是較給targetIcon用
				targetIconView.isEnabled = true
				// The icon stays enabled, and the false selected state marks descending.
				targetIconView.isSelected = false

				iconViewList.filter { it != targetIconView }.forEach {
					it.isEnabled = false
				}
			}
		},
		NONE {
			override fun setIconView(targetIconView: View, iconViewList: List<View>) {
				// Here the target is disabled too, so every icon in the list ends disabled, while
				// isSelected is left as it was.
				targetIconView.isEnabled = false

				iconViewList.filter { it != targetIconView }.forEach {
					it.isEnabled = false
				}
			}
		};
	}

	/**
	 * Groups the methods by sub-page. COMMON holds time, code, CUSTOM and NONE, so a caller can
	 * filter SortingMethod.values() by subPage to list the options for one page.
	 */
	enum class SubPage {
		PRICE, CHIP, NET_BUY, BASIC, COMMON
	}

	/**
	 * Constants come in ASC/DESC pairs that share a key and a subPage. sortedBy and
	 * sortedByDescending are stable, so rows with equal keys keep their input order.
	 */
	enum class SortingMethod(val subPage: SubPage) : DoSort {

		BY_TIME_ASC(subPage = SubPage.COMMON) {
			// Null keys compare lower than any value, so they go first. For example, times [5,
			// null, 2] sort to [null, 2, 5].
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.timeValue?.time }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_time_asc
		},
		BY_TIME_DESC(subPage = SubPage.COMMON) {
			// Descending reverses the order, so null keys go last: [5, null, 2] becomes [5, 2,
			// null].
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.timeValue?.time }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_time_desc
		},
		BY_CODE_ASC(subPage = SubPage.COMMON) {
			// Uses the lexicographic String order described on codeValue, with null codes first.
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.codeValue }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_code_asc
		},
		BY_CODE_DESC(subPage = SubPage.COMMON) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.codeValue }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_code_desc
		},

		/**
		 * The LONG pair sorts on upDownRatioValue, the same key as the SHORT pair below.
		 */
		BY_UP_DOWN_RATIO_LONG_ASC(subPage = SubPage.PRICE) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.upDownRatioValue }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_ratio_asc
		},
		BY_UP_DOWN_RATIO_LONG_DESC(subPage = SubPage.PRICE) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.upDownRatioValue }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_ratio_desc
		},
		/**
		 * This sorts on the same key and shows the same text as BY_UP_DOWN_RATIO_LONG_ASC. Code
		 * that must tell the two apart has to compare the enum constants themselves.
		 */
		BY_UP_DOWN_RATIO_SHORT_ASC(subPage = SubPage.PRICE ) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.upDownRatioValue }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_ratio_asc
		},
		/**
		 * Matches BY_UP_DOWN_RATIO_LONG_DESC in key, status and text.
		 */
		BY_UP_DOWN_RATIO_SHORT_DESC(subPage = SubPage.PRICE ) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.upDownRatioValue }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_ratio_desc
		},

		BY_SINGLE_VOLUME_ASC(subPage = SubPage.PRICE) {
			// A boxed Double uses Double.compareTo, which places NaN above every number, so NaN
			// rows come last here and first in the DESC variant.
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.singleVolume }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_single_volume_asc
		},
		BY_SINGLE_VOLUME_DESC(subPage = SubPage.PRICE) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.singleVolume }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_single_volume_desc
		},


		BY_CLOSE_PRICE_ASC(subPage = SubPage.PRICE) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.closePrice }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_close_price_asc
		},
		BY_CLOSE_PRICE_DESC(subPage = SubPage.PRICE) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.closePrice }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_close_price_desc
		},

		BY_TOTAL_VOLUME_ASC(subPage = SubPage.PRICE) {
			// Long keys compare numerically, so there is no string-order effect here, unlike the
			// code sort.
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.totalVolumeValue }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_total_volume_asc
		},
		BY_TOTAL_VOLUME_DESC(subPage = SubPage.PRICE) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.totalVolumeValue }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_total_volume_desc
		},


		/**
		 * The CHIP sub-page has five day spans (one, five, ten, twenty and sixty), each sorted on
		 * its own Float property.
		 */
		BY_CHIP_NEAR_ONE_DAY_ASC(subPage = SubPage.CHIP) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.chipOneDay }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_chip_one_day_asc
		},
		BY_CHIP_NEAR_ONE_DAY_DESC(subPage = SubPage.CHIP) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.chipOneDay }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_chip_one_day_desc
		},

		BY_CHIP_NEAR_FIVE_DAY_ASC(subPage = SubPage.CHIP) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.chipFiveDay }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_chip_five_day_asc
		},
		BY_CHIP_NEAR_FIVE_DAY_DESC(subPage = SubPage.CHIP) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.chipFiveDay }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_chip_five_day_desc
		},

		BY_CHIP_NEAR_TEN_DAY_ASC(subPage = SubPage.CHIP) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.chipTenDay }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_chip_ten_day_asc
		},
		BY_CHIP_NEAR_TEN_DAY_DESC(subPage = SubPage.CHIP) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.chipTenDay }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_chip_ten_day_desc
		},

		BY_CHIP_NEAR_TWENTY_DAY_ASC(subPage = SubPage.CHIP) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.chipTwentyDay }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_chip_twenty_day_asc
		},
		BY_CHIP_NEAR_TWENTY_DAY_DESC(subPage = SubPage.CHIP) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.chipTwentyDay }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_chip_twenty_day_desc
		},

		BY_CHIP_NEAR_SIXTY_DAY_ASC(subPage = SubPage.CHIP) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.chipSixtyDay }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_chip_sixty_day_asc
		},
		BY_CHIP_NEAR_SIXTY_DAY_DESC(subPage = SubPage.CHIP) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.chipSixtyDay }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_chip_sixty_day_desc
		},



		/**
		 * The NET_BUY sub-page sorts on trust and foreign Long values over one-day and ten-day
		 * spans.
		 */
		BY_TRUST_NEAR_ONE_DAY_ASC(subPage = SubPage.NET_BUY) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.trustNearOneDay }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_trust_near_one_day_asc
		},
		BY_TRUST_NEAR_ONE_DAY_DESC(subPage = SubPage.NET_BUY) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.trustNearOneDay }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_trust_near_one_day_desc
		},

		BY_TRUST_NEAR_TEN_DAY_ASC(subPage = SubPage.NET_BUY) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.trustNearTenDay }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_trust_near_ten_day_asc
		},
		BY_TRUST_NEAR_TEN_DAY_DESC(subPage = SubPage.NET_BUY) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.trustNearTenDay }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_trust_near_ten_day_desc
		},

		BY_FOREIGN_NEAR_ONE_DAY_ASC(subPage = SubPage.NET_BUY) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.foreignNearOneDay }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_foreign_near_one_day_asc
		},
		BY_FOREIGN_NEAR_ONE_DAY_DESC(subPage = SubPage.NET_BUY) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.foreignNearOneDay }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_foreign_near_one_day_desc
		},

		BY_FOREIGN_NEAR_TEN_DAY_ASC(subPage = SubPage.NET_BUY) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.foreignNearTenDay }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_foreign_near_ten_day_asc
		},
		BY_FOREIGN_NEAR_TEN_DAY_DESC(subPage = SubPage.NET_BUY) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.foreignNearTenDay }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_foreign_near_ten_day_desc
		},







		/**
		 * The BASIC sub-page sorts on Float fundamentals: PE ratio, month revenue, accumulated
		 * month revenue and equity.
		 */
		BY_PE_RATIO_ASC(subPage = SubPage.BASIC) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.peRatio }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_pe_ratio_asc
		},
		BY_PE_RATIO_DESC(subPage = SubPage.BASIC) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.peRatio }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_pe_ratio_desc
		},

		BY_MONTH_REVENUE_ASC(subPage = SubPage.BASIC) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.monthRevenue }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_month_revenue_asc
		},
		BY_MONTH_REVENUE_DESC(subPage = SubPage.BASIC) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.monthRevenue }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_month_revenue_desc
		},

		/**
		 * The constant's name says ACCUMULATED, but the property it reads is
		 * accumulateMonthRevenue.
		 */
		BY_ACCUMULATED_MONTH_REVENUE_ASC(subPage = SubPage.BASIC) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.accumulateMonthRevenue }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_accumulated_month_revenue_asc
		},
		BY_ACCUMULATED_MONTH_REVENUE_DESC(subPage = SubPage.BASIC) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.accumulateMonthRevenue }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_accumulated_month_revenue_desc
		},

		BY_EQUITY_ASC(subPage = SubPage.BASIC) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedBy { it.equity }
			override val status: SortStatus get() = SortStatus.ASCENDING
			override val textResId: Int get() = R.string.sort_by_equity_asc
		},
		BY_EQUITY_DESC(subPage = SubPage.BASIC) {
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList.sortedByDescending { it.equity }
			override val status: SortStatus get() = SortStatus.DESCENDING
			override val textResId: Int get() = R.string.sort_by_equity_desc
		},

		/**
		 * Returns the list as given. Its NONE status makes setIconView disable every icon.
		 */
		CUSTOM(subPage = SubPage.COMMON) {
			override val status: SortStatus get() = SortStatus.NONE
			// The input instance itself is returned, not a copy, so changing the result changes
			// the caller's list.
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList
			override val textResId: Int get() = R.string.sort_custom
		},

		/**
		 * Behaves the same as CUSTOM, with the same status and the same pass-through. Only
		 * textResId and the enum identity differ.
		 */
		NONE(subPage = SubPage.COMMON) {
			override val status: SortStatus get() = SortStatus.NONE
			// Also returns the same instance, so the list's current order is kept.
			override fun getSortedResult(arrayList: List<BoringChanSymbol>): List<BoringChanSymbol> = arrayList
			override val textResId: Int get() = R.string.sort_none
		};
	}

	/**
	 * A screen or adapter that can report its active sort and redraw itself.
	 */
	interface ISortingRefresh{

		/**
		 * Read this to get the method whose status and textResId the header should show.
		 */
		val currentSortingMethod : SortingMethod
		/**
		 * What refresh does is left to the implementer. This interface only requires the method to
		 * exist.
		 */
		fun refresh()
	}
}
