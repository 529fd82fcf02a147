/*
 * Keeps the long and short stock filter settings, persists them, publishes them to observers and
 * applies them to lists of symbols. initSetting loads both settings objects from
 * StorageCacheManager, or uses defaults when none are stored. It rebuilds the "+"-joined condition
 * texts and pushes the settings into two BehaviorSubjects. The save methods persist, rebuild the
 * text and then emit. filterLong and filterShort read the latest subject value and pass symbols
 * through three stages in a fixed order: tech strategy, then chip conditions, then the custom
 * switches. Each stage is a map keyed by symbol code, so both filter calls return empty lists
 * until initSetting or a save has given the subjects a value.
 */
package cmoney.com.boringchan.utils

import android.liqi.com.library.finance.service.SymbolService
import android.liqi.com.library.manager.SharedManager
import android.liqi.com.library.utility.StorageCacheManager
import android.util.Log

import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.model.api.FilterConditionsStatus

import com.google.gson.reflect.TypeToken

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

/**
 * Process-wide singleton reached through instance; it implements SharedManager.SharedProtocol so
 * that clear() can drop it and the next access builds a fresh one.
 */
class ConditionFilterHelper private constructor()
    : SharedManager.SharedProtocol {

    /**
     * Short-side settings: four tech-strategy flags, three chip flags and the moving-average
     * option, on top of the shared switches in BaseFilterSetting. Only the properties in this
     * primary constructor take part in the generated equals, hashCode and copy, so two instances
     * that differ only in an inherited switch compare equal.
     */
    data class ShortBaseFilterSettings(
        var granvilleBreak: Boolean = true,
        var granvilleHead: Boolean = false,
        var newLowForm: Boolean = false,
        var inBearMarket: Boolean = false,
        var majorSell: Boolean = false,
        var institutionalSell: Boolean = false,
        var chipsPeriodBear: Boolean = false,
        var priceLowerThanMaLineCount: Enums.ShortMovingAverageOption = Enums.ShortMovingAverageOption.LessThan1) : BaseFilterSetting()

    /**
     * Long-side settings, the mirror of ShortBaseFilterSettings; granvilleOver defaults to true
     * and the moving-average option to MoreThan0. As with the short class, the generated equals,
     * hashCode and copy ignore every property inherited from BaseFilterSetting.
     */
    data class LongBaseFilterSettings(
        var granvilleOver: Boolean = true,
        var smoothOver: Boolean = false,
        var newHighForm: Boolean = false,
        var inBullMarket: Boolean = false,
        var majorBuy: Boolean = false,
        var institutionalBuy: Boolean = false,
        var chipsPeriodBull: Boolean = false,
        var priceHigherThanMaLineCount: Enums.LongMovingAverageOption = Enums.LongMovingAverageOption.MoreThan0) : BaseFilterSetting()

    /**
     * Switches shared by both sides. The two LogicalOperator fields choose AND or OR for the tech
     * and chip stages. The other fields are read only by the custom-condition stage, where each
     * switch that is on narrows the result further.
     */
    abstract class BaseFilterSetting(
        var logicTechStrategyLogic: Enums.LogicalOperator = Enums.LogicalOperator.OR,
        var logicChipFilterLogic: Enums.LogicalOperator = Enums.LogicalOperator.OR,
        var volumeSwitch: Boolean = false,
        var volumeLevel: Enums.VolumeLevel = Enums.VolumeLevel.HigherThan200,
        var volume5MASwitch: Boolean = false,
        var volume5MALevel: Enums.VolumeLevel = Enums.VolumeLevel.HigherThan200,
        var movingAverageSwitch: Boolean = false,
        var shareCapitalSwitch: Boolean = false,
        var minShareCapital: Boolean = false,
        var midShareCapital: Boolean = false,
        var maxShareCapital: Boolean = false,
        var todayPriceSwitch: Boolean = false,
        var todayHigher: Boolean = false,
        var todayLower: Boolean = false,
        var threeLineTwisted: Boolean = false,
        var hasFuture: Boolean = false,
        var hasWarrant: Boolean = false,
        var dayTradeAvailable: Boolean = false)

    companion object {
        // Created lazily on first access and registered in SharedManager's sharedInstances list at
        // that moment; after clear() the next access creates a new object and registers it again.
        val instance: ConditionFilterHelper
            get() {
                if (private_instance == null) {
                    private_instance = ConditionFilterHelper()
                    SharedManager.instance.sharedInstances.add(private_instance!!)
                }

                return private_instance!!
            }

        // Backing field for instance; set to null by clear().
        private var private_instance: ConditionFilterHelper? = null
    }


    private val TAG: String = javaClass.simpleName

    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * BehaviorSubjects hold the latest settings object, so a new subscriber gets it at once and
     * the filter methods can read it through value. The subject keeps the very object passed to
     * onNext, so changing that object's fields later changes what the filters read without any
     * emission.
     */
    private var subjectLongFilterSettings: BehaviorSubject<LongBaseFilterSettings> = BehaviorSubject.create()
    private var subjectShortFilterSettings: BehaviorSubject<ShortBaseFilterSettings> = BehaviorSubject.create()

    /**
     * "+"-joined condition texts for display; empty until initSetting or a save runs, and also
     * empty when no tech or chip flag is selected.
     */
    var longConditions: String = ""
    var shortConditions: String = ""

    /**
     * Must run before filtering, because until a subject has a value every filter stage returns an
     * empty map. Each side is loaded, its text is rebuilt and then it is emitted, so a subscriber
     * reacting to the emission already sees the matching condition text.
     */
    fun initSetting() {
        val longType = object : TypeToken<LongBaseFilterSettings>() {}.type
        // If nothing is stored under the key, getObject's null falls back to a default
        // LongBaseFilterSettings, so the subject always receives a non-null object.
        val longSettings = (StorageCacheManager.getObject(
                "StorageKey:LongFilterSettings",
                longType) ?: LongBaseFilterSettings()) as LongBaseFilterSettings
        genLongConditionsText(longSettings)
        subjectLongFilterSettings.onNext(longSettings)

        val shortType = object : TypeToken<ShortBaseFilterSettings>() {}.type
        // Same load-or-default step for the short side, under its own storage key.
        val shortSettings = (StorageCacheManager.getObject(
                "StorageKey:ShortFilterSettings",
                shortType) ?: ShortBaseFilterSettings()) as ShortBaseFilterSettings
        genShortConditionsText(shortSettings)
        subjectShortFilterSettings.onNext(shortSettings)
    }

    /**
     * Order matters: the settings are stored, the text is rebuilt and only then emitted, so
     * observers that read longConditions on emission get the new text.
     */
    fun saveLongFilterSettings(settings: LongBaseFilterSettings) {
        StorageCacheManager.putObject("StorageKey:LongFilterSettings", settings)
        genLongConditionsText(settings)
        Log.w(TAG, "longConditions:" + longConditions)
        subjectLongFilterSettings.onNext(settings)
    }

    /**
     * Returns the subject itself, not a copy; subscribing gives the current long settings
     * immediately and every later save.
     */
    fun getLongFilterSettingsSubject(): BehaviorSubject<LongBaseFilterSettings> {
        return subjectLongFilterSettings
    }

    fun getShortFilterSettingsSubject(): BehaviorSubject<ShortBaseFilterSettings> {
        return subjectShortFilterSettings
    }

    /**
     * Short-side counterpart of saveLongFilterSettings, with the same store, text and emit order.
     */
    fun saveShortFilterSettings(settings: ShortBaseFilterSettings) {
        StorageCacheManager.putObject("StorageKey:ShortFilterSettings", settings)
        genShortConditionsText(settings)
        Log.w(TAG, "shortConditions:" + shortConditions)
        subjectShortFilterSettings.onNext(settings)
    }

    /**
     * Runs tech, then chip, then custom filtering, and copies the final map's values into a new
     * list. Because every stage is keyed by code, a code that appears twice in the input comes out
     * once, holding the later element but in the position of the first.
     */
    fun filterLong(inputList: ArrayList<FilterConditionsStatus.LongSymbol>): ArrayList<FilterConditionsStatus.LongSymbol> {
        return ArrayList(filterLongCustomConditions(
                filterLongChipConditions(filterLongTechStrategyConditions(inputList))).values)
    }

    /**
     * Builds the first map from the list. Under AND a symbol must have every selected tech flag;
     * under OR it needs any one of them. Either way, when no tech flag is selected the result is
     * empty, unlike the chip stage, which passes everything through in that case.
     */
    private fun filterLongTechStrategyConditions(inputList: ArrayList<FilterConditionsStatus.LongSymbol>): MutableMap<String, FilterConditionsStatus.LongSymbol> {
        var resultMap: MutableMap<String, FilterConditionsStatus.LongSymbol> = mutableMapOf()
        // A subject with no value yet skips the whole block and returns the empty map.
        subjectLongFilterSettings.value?.let {
            // The fifteen branches cover every non-empty combination of the four flags, and each
            // one chains a filter for exactly the selected flags. For example, granvilleOver and
            // inBullMarket both on and the others off reaches the branch that keeps symbols with
            // both true. When all four are off no branch matches and nothing is added.
            if (it.logicTechStrategyLogic == Enums.LogicalOperator.AND) {
                if (it.granvilleOver && !it.smoothOver && !it.newHighForm && !it.inBullMarket){
                    inputList.filter {
                        it.granvilleOver
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (!it.granvilleOver && it.smoothOver && !it.newHighForm && !it.inBullMarket){
                    inputList.filter {
                        it.smoothOver
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (!it.granvilleOver && !it.smoothOver && it.newHighForm && !it.inBullMarket){
                    inputList.filter {
                        it.newHighForm
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (!it.granvilleOver && !it.smoothOver && !it.newHighForm && it.inBullMarket){
                    inputList.filter {
                        it.inBullMarket
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (it.granvilleOver && it.smoothOver && !it.newHighForm && !it.inBullMarket){
                    inputList.filter {
                        it.granvilleOver
                    }.filter {
                        it.smoothOver
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (it.granvilleOver && !it.smoothOver && it.newHighForm && !it.inBullMarket){
                    inputList.filter {
                        it.granvilleOver
                    }.filter {
                        it.newHighForm
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (it.granvilleOver && !it.smoothOver && !it.newHighForm && it.inBullMarket){
                    inputList.filter {
                        it.granvilleOver
                    }.filter {
                        it.inBullMarket
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (!it.granvilleOver && it.smoothOver && it.newHighForm && !it.inBullMarket){
                    inputList.filter {
                        it.smoothOver
                    }.filter {
                        it.newHighForm
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (!it.granvilleOver && it.smoothOver && !it.newHighForm && it.inBullMarket){
                    inputList.filter {
                        it.smoothOver
                    }.filter {
                        it.inBullMarket
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (!it.granvilleOver && !it.smoothOver && it.newHighForm && it.inBullMarket){
                    inputList.filter {
                        it.newHighForm
                    }.filter {
                        it.inBullMarket
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (it.granvilleOver && it.smoothOver && it.newHighForm && !it.inBullMarket){
                    inputList.filter {
                        it.granvilleOver
                    }.filter {
                        it.smoothOver
                    }.filter {
                        it.newHighForm
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (it.granvilleOver && !it.smoothOver && it.newHighForm && it.inBullMarket){
                    inputList.filter {
                        it.granvilleOver
                    }.filter {
                        it.newHighForm
                    }.filter {
                        it.inBullMarket
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (it.granvilleOver && it.smoothOver && !it.newHighForm && it.inBullMarket){
                    inputList.filter {
                        it.granvilleOver
                    }.filter {
                        it.smoothOver
                    }.filter {
                        it.inBullMarket
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (!it.granvilleOver && it.smoothOver && it.newHighForm && it.inBullMarket){
                    inputList.filter {
                        it.smoothOver
                    }.filter {
                        it.newHighForm
                    }.filter {
                        it.inBullMarket
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }else if (it.granvilleOver && it.smoothOver && it.newHighForm && it.inBullMarket){
                    inputList.filter {
                        it.granvilleOver
                    }.filter {
                        it.smoothOver
                    }.filter {
                        it.newHighForm
                    }.filter {
                        it.inBullMarket
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }
            } else if (it.logicTechStrategyLogic == Enums.LogicalOperator.OR) {

                // OR: each selected flag adds its matching symbols. A symbol matching several
                // flags is stored once, and the insertion-ordered map keeps it where it first went
                // in. With granvilleOver and smoothOver selected, all granvilleOver matches come
                // first in input order, followed by symbols that only match smoothOver.
                if (it.granvilleOver)  {
                    inputList.filter {
                        it.granvilleOver
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }

                if (it.smoothOver){
                    inputList.filter {
                        it.smoothOver
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }

                if (it.newHighForm) {
                    inputList.filter {
                        it.newHighForm
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }

                if (it.inBullMarket) {
                    inputList.filter {
                        it.inBullMarket
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }
            }
        }
        return resultMap
    }

    /**
     * Second stage, keyed by code. With AND every selected chip flag is required; with OR any one
     * is enough. When none of the three is selected, the tech-stage map is passed on unchanged.
     */
    private fun filterLongChipConditions(inputMap: Map<String, FilterConditionsStatus.LongSymbol>): MutableMap<String, FilterConditionsStatus.LongSymbol> {
        var resultMap: MutableMap<String, FilterConditionsStatus.LongSymbol> = mutableMapOf()
        subjectLongFilterSettings.value?.let {
            if (it.logicChipFilterLogic == Enums.LogicalOperator.AND) {
                // The seven branches cover every non-empty combination of the three chip flags.
                // The final else yields an empty map, which the pass-through check below then
                // replaces when no flag is set.
                resultMap = if (it.majorBuy && !it.institutionalBuy && !it.chipsPeriodBull) {
                    inputMap.filter {
                        it.value.majorBuy
                    }.toMutableMap()
                } else if (it.majorBuy && it.institutionalBuy && !it.chipsPeriodBull) {
                    inputMap.filter {
                        it.value.majorBuy
                    }.filter {
                        it.value.institutionalBuy
                    }.toMutableMap()
                } else if (it.majorBuy && !it.institutionalBuy && it.chipsPeriodBull) {
                    inputMap.filter {
                        it.value.majorBuy
                    }.filter {
                        it.value.chipsPeriodBull
                    }.toMutableMap()
                } else if (it.majorBuy && it.institutionalBuy && it.chipsPeriodBull) {
                    inputMap.filter {
                        it.value.majorBuy
                    }.filter {
                        it.value.institutionalBuy
                    }.filter {
                        it.value.chipsPeriodBull
                    }.toMutableMap()
                } else if (!it.majorBuy && it.institutionalBuy && !it.chipsPeriodBull) {
                    inputMap.filter {
                        it.value.institutionalBuy
                    }.toMutableMap()
                } else if (!it.majorBuy && it.institutionalBuy && it.chipsPeriodBull) {
                    inputMap.filter {
                        it.value.institutionalBuy
                    }.filter {
                        it.value.chipsPeriodBull
                    }.toMutableMap()
                } else if (!it.majorBuy && !it.institutionalBuy && it.chipsPeriodBull) {
                    inputMap.filter {
                        it.value.chipsPeriodBull
                    }.toMutableMap()
                } else {
                    mutableMapOf()
                }
            } else if (it.logicChipFilterLogic ==  Enums.LogicalOperator.OR) {
                // OR: union of the symbols matching each selected flag; a key already present is
                // overwritten with the same entry and keeps its first position.
                if (it.majorBuy) {
                    inputMap.filter {
                        it.value.majorBuy
                    }.forEach {
                        resultMap[it.key] = it.value
                    }
                }

                if (it.institutionalBuy) {
                    inputMap.filter {
                        it.value.institutionalBuy
                    }.forEach {
                        resultMap[it.key] = it.value
                    }
                }

                if (it.chipsPeriodBull) {
                    inputMap.filter {
                        it.value.chipsPeriodBull
                    }.forEach {
                        resultMap[it.key] = it.value
                    }
                }
            }

            // No chip condition selected: pass the input through unfiltered
            if (!it.majorBuy && !it.institutionalBuy && !it.chipsPeriodBull) {
                // let is inline, so this return leaves filterLongChipConditions itself and skips
                // the resultMap built above.
                return inputMap.toMutableMap()
            }
        }
        return resultMap
    }

    /**
     * Third stage. It starts from either the volume-filtered input or a full copy, and each switch
     * that is on then narrows the map in a fixed order: 5-day volume, moving-average count, share
     * capital, today's price, three-line twist, futures, warrants and day trading. With no subject
     * value it returns an empty map.
     */
    private fun filterLongCustomConditions(inputMap: Map<String, FilterConditionsStatus.LongSymbol>): MutableMap<String, FilterConditionsStatus.LongSymbol> {
        var resultMap: MutableMap<String, FilterConditionsStatus.LongSymbol> = mutableMapOf()
        subjectLongFilterSettings.value?.let {
            // The chosen level picks the matching precomputed total-quantity flag on the symbol;
            // only one level applies at a time.
            if (it.volumeSwitch){
                when (it.volumeLevel) {
                    Enums.VolumeLevel.HigherThan200 -> {
                        resultMap = inputMap.filter {
                            it.value.totalQtyHigher200
                        }.toMutableMap()
                    }
                    Enums.VolumeLevel.HigherThan500 -> {
                        resultMap = inputMap.filter {
                            it.value.totalQtyHigher500
                        }.toMutableMap()
                    }
                    Enums.VolumeLevel.HigherThan1000 -> {
                        resultMap = inputMap.filter {
                            it.value.totalQtyHigher1000
                        }.toMutableMap()
                    }
                    Enums.VolumeLevel.HigherThan3000 -> {
                        resultMap = inputMap.filter {
                            it.value.totalQtyHigher3000
                        }.toMutableMap()
                    }
                }
            } else {
                // Copies rather than reuses inputMap, so the clear() in the share-capital step
                // cannot touch the caller's map.
                resultMap.putAll(inputMap)
            }

            // Narrows by the 5-day volume flag matching volume5MALevel, using the same level
            // options as the total-volume step.
            if (it.volume5MASwitch) {
                when (it.volume5MALevel) {
                    Enums.VolumeLevel.HigherThan200 -> {
                        resultMap = resultMap.filter {
                            it.value.qty5MAHigher200
                        }.toMutableMap()
                    }
                    Enums.VolumeLevel.HigherThan500 -> {
                        resultMap = resultMap.filter {
                            it.value.qty5MAHigher500
                        }.toMutableMap()
                    }
                    Enums.VolumeLevel.HigherThan1000 -> {
                        resultMap = resultMap.filter {
                            it.value.qty5MAHigher1000
                        }.toMutableMap()
                    }
                    Enums.VolumeLevel.HigherThan3000 -> {
                        resultMap = resultMap.filter {
                            it.value.qty5MAHigher3000
                        }.toMutableMap()
                    }
                }
            }

            // MoreThanN maps to the threshold N, from 0 to 5. The starting value of 4 remains only
            // if no branch matches.
            if (it.movingAverageSwitch) {
                var maLineCount = 4
                when (it.priceHigherThanMaLineCount) {
                    Enums.LongMovingAverageOption.MoreThan0 -> {
                        maLineCount = 0
                    }
                    Enums.LongMovingAverageOption.MoreThan1 -> {
                        maLineCount = 1
                    }
                    Enums.LongMovingAverageOption.MoreThan2 -> {
                        maLineCount = 2
                    }
                    Enums.LongMovingAverageOption.MoreThan3 -> {
                        maLineCount = 3
                    }
                    Enums.LongMovingAverageOption.MoreThan4 -> {
                        maLineCount = 4
                    }
                    Enums.LongMovingAverageOption.MoreThan5 -> {
                        maLineCount = 5
                    }
                }

                // Keep symbols whose price is above more MA lines than the selected count
                resultMap = resultMap.filter {
                    // Counts how many of the six moving averages (5, 10, 20, 60, 120, 240) the
                    // price is above, so lineCount ranges from 0 to 6.
                    var lineCount = 0

                    // Debug log for one fixed code only; it does not affect the filter result.
                    if (it.key == "1308") {
                        Log.d(TAG, "FilterConditionsStatus ${it.key} 5ma = ${it.value.priceHigher5MA} 10ma = ${it.value.priceHigher10MA} 20ma =${it.value.priceHigher20MA} 60ma = ${it.value.priceHigher60MA} 120ma = ${it.value.priceHigher120MA} 240ma = ${it.value.priceHigher240MA}")
                    }

                    if (it.value.priceHigher5MA) {
                        lineCount += 1
                    }

                    if (it.value.priceHigher10MA) {
                        lineCount += 1
                    }

                    if (it.value.priceHigher20MA) {
                        lineCount += 1
                    }

                    if (it.value.priceHigher60MA) {
                        lineCount += 1
                    }

                    if (it.value.priceHigher120MA) {
                        lineCount += 1
                    }

                    if (it.value.priceHigher240MA) {
                        lineCount += 1
                    }

                    // Strictly greater than. For example, a price above the 5, 10 and 20 MA gives
                    // a count of 3, which MoreThan2 keeps (3 > 2) and MoreThan3 drops. The default
                    // MoreThan0 keeps any symbol above at least one line.
                    lineCount > maLineCount
                }.toMutableMap()
            }

            // Union of the selected capital sizes, taken from the symbols left so far. If the
            // switch is on but none of min, mid or max is selected, the map ends up empty.
            if (it.shareCapitalSwitch) {
                // Copies before clearing because the filters below read the entries that
                // resultMap.clear() removes.
                val tempMap = LinkedHashMap(resultMap)
                resultMap.clear()

                if (it.minShareCapital) {
                    tempMap.filter {
                        it.value.minShareCapital
                    }.forEach {
                        resultMap[it.key] = it.value
                    }
                }

                if (it.midShareCapital) {
                    tempMap.filter {
                        it.value.midShareCapital
                    }.forEach {
                        resultMap[it.key] = it.value
                    }
                }

                if (it.maxShareCapital) {
                    tempMap.filter {
                        it.value.maxShareCapital
                    }.forEach {
                        resultMap[it.key] = it.value
                    }
                }
            }

            // todayHigher takes precedence: if both flags are set, only todayHigher is applied. If
            // neither is set, this switch filters nothing.
            if (it.todayPriceSwitch) {
                if (it.todayHigher) {
                    resultMap = resultMap.filter {
                        it.value.todayHigher
                    }.toMutableMap()
                } else if (it.todayLower) {
                    resultMap = resultMap.filter {
                        it.value.todayLower
                    }.toMutableMap()
                }
            }

            // Each of the remaining flags is an independent AND filter that keeps only symbols
            // whose matching field is true.
            if (it.threeLineTwisted) {
                resultMap = resultMap.filter {
                    it.value.threeLineTwisted
                }.toMutableMap()
            }

            if (it.hasFuture) {
                resultMap = resultMap.filter {
                    it.value.hasFuture
                }.toMutableMap()
            }

            if (it.hasWarrant) {
                resultMap = resultMap.filter {
                    it.value.hasWarrant
                }.toMutableMap()
            }

            if (it.dayTradeAvailable) {
                // Looks up each code through SymbolService. A code that does not resolve to a
                // BoringChanSymbol makes !! throw a NullPointerException, which ends the whole
                // filterLong call.
                resultMap = resultMap.filter {
                    (SymbolService.getSymbol(it.value.code) as? BoringChanSymbol)!!.isDayTradable
                }.toMutableMap()
            }
        }

        return resultMap
    }

    /**
     * Joins the display texts of the selected tech and chip flags in a fixed order, with "+" only
     * between entries. For example, granvilleOver and majorBuy give GranvilleOver's text, "+",
     * then MajorBuy's text. The custom switches never appear in this text.
     */
    private fun genLongConditionsText(settings: LongBaseFilterSettings) {
        longConditions = ""
        // The first selected flag is assigned without a separator; each later one checks isEmpty
        // to decide whether a "+" is needed.
        if (settings.granvilleOver) {
            longConditions = Enums.LongFilterCondition.GranvilleOver.condition
        }

        if (settings.smoothOver) {
            if (longConditions.isEmpty()) {
                longConditions = Enums.LongFilterCondition.SmoothOver.condition
            } else {
                longConditions += "+" + Enums.LongFilterCondition.SmoothOver.condition
            }
        }

        if (settings.newHighForm) {
            if (longConditions.isEmpty()) {
                longConditions = Enums.LongFilterCondition.NewHighForm.condition
            } else {
                longConditions += "+" + Enums.LongFilterCondition.NewHighForm.condition
            }
        }

        if (settings.inBullMarket) {
            if (longConditions.isEmpty()) {
                longConditions = Enums.LongFilterCondition.InBullMarket.condition
            } else {
                longConditions += "+" + Enums.LongFilterCondition.InBullMarket.condition
            }
        }

        if (settings.majorBuy) {
            if (longConditions.isEmpty()) {
                longConditions = Enums.LongFilterCondition.MajorBuy.condition
            } else {
                longConditions += "+" + Enums.LongFilterCondition.MajorBuy.condition
            }
        }

        if (settings.institutionalBuy) {
            if (longConditions.isEmpty()) {
                longConditions = Enums.LongFilterCondition.InstitutionalBuy.condition
            } else {
                longConditions += "+" + Enums.LongFilterCondition.InstitutionalBuy.condition
            }
        }

        if (settings.chipsPeriodBull) {
            if (longConditions.isEmpty()) {
                longConditions = Enums.LongFilterCondition.ChipsPeriodBull.condition
            } else {
                longConditions += "+" + Enums.LongFilterCondition.ChipsPeriodBull.condition
            }
        }
    }

    /**
     * Short-side pipeline with the same tech, chip, custom order, keyed by code, so duplicate
     * codes collapse the same way as in filterLong.
     */
    fun filterShort(inputList: ArrayList<FilterConditionsStatus.ShortSymbol>): ArrayList<FilterConditionsStatus.ShortSymbol> {
        return ArrayList(filterShortCustomConditions(filterShortChipConditions(
                filterShortTechStrategyConditions(inputList))).values)
    }

    /**
     * First short stage. Unlike the long side, AND is written as a base set narrowed by each
     * selected flag. With AND and no flag selected, the whole input passes; with OR and no flag
     * selected, the result is empty.
     */
    private fun filterShortTechStrategyConditions(inputList: ArrayList<FilterConditionsStatus.ShortSymbol>): MutableMap<String, FilterConditionsStatus.ShortSymbol> {
        var resultMap: MutableMap<String, FilterConditionsStatus.ShortSymbol> = mutableMapOf()
        subjectShortFilterSettings.value?.let {
            if (it.logicTechStrategyLogic == Enums.LogicalOperator.AND) {

                // The base set is the granvilleBreak matches when that flag is on, otherwise every
                // input symbol. The three later flags then remove symbols that lack them.
                if (it.granvilleBreak) {
                    inputList.filter {
                        it.granvilleBreak
                    }.forEach {
                        resultMap[it.code] = it
                    }
                } else {
                    inputList.forEach {
                        resultMap[it.code] = it
                    }
                }

                if (it.granvilleHead) {
                    resultMap = resultMap.filter {
                        it.value.granvilleHead
                    }.toMutableMap()
                }

                if (it.newLowForm) {
                    resultMap = resultMap.filter {
                        it.value.newLowForm
                    }.toMutableMap()
                }

                if (it.inBearMarket) {
                    resultMap = resultMap.filter {
                        it.value.inBearMarket
                    }.toMutableMap()
                }
            } else if (it.logicTechStrategyLogic == Enums.LogicalOperator.OR) {
                // OR: union of the symbols matching each selected flag, in order of first
                // insertion.
                if (it.granvilleBreak) {
                    inputList.filter {
                        it.granvilleBreak
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }

                if (it.granvilleHead) {
                    inputList.filter {
                        it.granvilleHead
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }

                if (it.newLowForm) {
                    inputList.filter {
                        it.newLowForm
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }

                if (it.inBearMarket) {
                    inputList.filter {
                        it.inBearMarket
                    }.forEach {
                        resultMap[it.code] = it
                    }
                }
            }
        }
        return resultMap
    }

    /**
     * Short chip stage: AND narrows the input by each selected sell or bear flag, and OR takes
     * their union. When none of the three is set, the input passes unchanged.
     */
    private fun filterShortChipConditions(inputMap: Map<String, FilterConditionsStatus.ShortSymbol>): MutableMap<String, FilterConditionsStatus.ShortSymbol> {

        var resultMap: MutableMap<String, FilterConditionsStatus.ShortSymbol> = mutableMapOf()
        subjectShortFilterSettings.value?.let {
            if (it.logicChipFilterLogic == Enums.LogicalOperator.AND) {

                // The base set is the majorSell matches when that flag is on, otherwise a copy of
                // the whole input; institutionalSell and chipsPeriodBear then narrow it.
                if (it.majorSell) {
                    resultMap = inputMap.filter {
                        it.value.majorSell
                    }.toMutableMap()
                } else {
                    resultMap.putAll(inputMap)
                }

                if (it.institutionalSell) {
                    resultMap = resultMap.filter {
                        it.value.institutionalSell
                    }.toMutableMap()
                }

                if (it.chipsPeriodBear) {
                    resultMap = resultMap.filter {
                        it.value.chipsPeriodBear
                    }.toMutableMap()
                }
            } else if (it.logicChipFilterLogic == Enums.LogicalOperator.OR) {
                if (it.majorSell) {
                    inputMap.filter {
                        it.value.majorSell
                    }.forEach {
                        resultMap[it.key] = it.value
                    }
                }

                if (it.institutionalSell) {
                    inputMap.filter {
                        it.value.institutionalSell
                    }.forEach {
                        resultMap[it.key] = it.value
                    }
                }

                if (it.chipsPeriodBear) {
                    inputMap.filter {
                        it.value.chipsPeriodBear
                    }.forEach {
                        resultMap[it.key] = it.value
                    }
                }
            }

            // No chip condition selected: pass the input through unfiltered
            if (!it.majorSell && !it.institutionalSell && !it.chipsPeriodBear) {
                // Non-local return from the inline let, replacing whatever resultMap the branches
                // built.
                return inputMap.toMutableMap()
            }
        }

        return resultMap
    }

    /**
     * Short-side custom stage; it follows the same step order and rules as the long side, except
     * that the moving-average test counts lines below the price and uses a strict upper bound.
     */
    private fun filterShortCustomConditions(inputMap: Map<String, FilterConditionsStatus.ShortSymbol>): MutableMap<String, FilterConditionsStatus.ShortSymbol> {
        var resultMap: MutableMap<String, FilterConditionsStatus.ShortSymbol> = mutableMapOf()
        subjectShortFilterSettings.value?.let {
            if (it.volumeSwitch) {
                when (it.volumeLevel) {
                    Enums.VolumeLevel.HigherThan200 -> {
                        resultMap = inputMap.filter {
                            it.value.totalQtyHigher200
                        }.toMutableMap()
                    }
                    Enums.VolumeLevel.HigherThan500 -> {
                        resultMap = inputMap.filter {
                            it.value.totalQtyHigher500
                        }.toMutableMap()
                    }
                    Enums.VolumeLevel.HigherThan1000 -> {
                        resultMap = inputMap.filter {
                            it.value.totalQtyHigher1000
                        }.toMutableMap()
                    }
                    Enums.VolumeLevel.HigherThan3000 -> {
                        resultMap = inputMap.filter {
                            it.value.totalQtyHigher3000
                        }.toMutableMap()
                    }
                }
            } else {
                resultMap.putAll(inputMap)
            }

            if (it.volume5MASwitch) {
                when (it.volume5MALevel) {
                    Enums.VolumeLevel.HigherThan200 -> {
                        resultMap = resultMap.filter {
                            it.value.qty5MAHigher200
                        }.toMutableMap()
                    }
                    Enums.VolumeLevel.HigherThan500 -> {
                        resultMap = resultMap.filter {
                            it.value.qty5MAHigher500
                        }.toMutableMap()
                    }
                    Enums.VolumeLevel.HigherThan1000 -> {
                        resultMap = resultMap.filter {
                            it.value.qty5MAHigher1000
                        }.toMutableMap()
                    }
                    Enums.VolumeLevel.HigherThan3000 -> {
                        resultMap = resultMap.filter {
                            it.value.qty5MAHigher3000
                        }.toMutableMap()
                    }
                }
            }

            // LessThanN maps to the threshold N, from 1 to 6. The starting value of 4 remains only
            // if no branch matches.
            if (it.movingAverageSwitch) {
                var maLineCount = 4
                when (it.priceLowerThanMaLineCount) {
                    Enums.ShortMovingAverageOption.LessThan1 -> {
                        maLineCount = 1
                    }
                    Enums.ShortMovingAverageOption.LessThan2 -> {
                        maLineCount = 2
                    }
                    Enums.ShortMovingAverageOption.LessThan3 -> {
                        maLineCount = 3
                    }
                    Enums.ShortMovingAverageOption.LessThan4 -> {
                        maLineCount = 4
                    }
                    Enums.ShortMovingAverageOption.LessThan5 -> {
                        maLineCount = 5
                    }
                    Enums.ShortMovingAverageOption.LessThan6 -> {
                        maLineCount = 6
                    }
                }

                // Keep symbols whose price is below fewer MA lines than the selected count
                val filteredMap = resultMap.filter {
                    // Counts how many of the six moving averages the price is below, from 0 to 6.
                    var lineCount = 0

                    if (it.value.priceLower5MA) {
                        lineCount += 1
                    }

                    if (it.value.priceLower10MA) {
                        lineCount += 1
                    }

                    if (it.value.priceLower20MA) {
                        lineCount += 1
                    }

                    if (it.value.priceLower60MA) {
                        lineCount += 1
                    }

                    if (it.value.priceLower120MA) {
                        lineCount += 1
                    }

                    if (it.value.priceLower240MA) {
                        lineCount += 1
                    }

                    // Strictly less than. For example, a price below the 5 and 10 MA gives a count
                    // of 2, which LessThan3 keeps and LessThan2 drops. The default LessThan1 keeps
                    // only symbols below none of the six lines.
                    lineCount < maLineCount
                }
                resultMap = filteredMap.toMutableMap()
            }

            // Union of the selected capital sizes over a copy taken before clearing; with the
            // switch on and no size selected, the map becomes empty.
            if (it.shareCapitalSwitch) {
                val tempMap = LinkedHashMap(resultMap)
                resultMap.clear()

                if (it.minShareCapital) {
                    tempMap.filter {
                        it.value.minShareCapital
                    }.forEach {
                        resultMap[it.key] = it.value
                    }
                }

                if (it.midShareCapital) {
                    tempMap.filter {
                        it.value.midShareCapital
                    }.forEach {
                        resultMap[it.key] = it.value
                    }
                }

                if (it.maxShareCapital) {
                    tempMap.filter {
                        it.value.maxShareCapital
                    }.forEach {
                        resultMap[it.key] = it.value
                    }
                }
            }

            // todayHigher wins when both are set; neither set means no filtering by today's price.
            if (it.todayPriceSwitch) {
                if (it.todayHigher) {
                    resultMap = resultMap.filter {
                        it.value.todayHigher
                    }.toMutableMap()
                } else if (it.todayLower) {
                    resultMap = resultMap.filter {
                        it.value.todayLower
                    }.toMutableMap()
                }
            }

            if (it.threeLineTwisted) {
                resultMap = resultMap.filter {
                    it.value.threeLineTwisted
                }.toMutableMap()
            }

            if (it.hasFuture) {
                resultMap = resultMap.filter {
                    it.value.hasFuture
                }.toMutableMap()
            }

            if (it.hasWarrant) {
                resultMap = resultMap.filter {
                    it.value.hasWarrant
                }.toMutableMap()
            }

            // Same lookup as the long side: a code that SymbolService does not resolve to a
            // BoringChanSymbol makes !! throw, aborting filterShort.
            if (it.dayTradeAvailable) {
                resultMap = resultMap.filter {
                    (SymbolService.getSymbol(it.value.code) as? BoringChanSymbol)!!.isDayTradable
                }.toMutableMap()
            }
        }

        return resultMap
    }

    /**
     * Builds shortConditions from the four tech and three chip flags in fixed order, with "+"
     * between entries and an empty string when none is set.
     */
    private fun genShortConditionsText(settings: ShortBaseFilterSettings) {
        shortConditions = ""
        if (settings.granvilleBreak) {
            shortConditions = Enums.ShortFilterCondition.GranvilleBreak.condition
        }

        if (settings.granvilleHead) {
            if (shortConditions.isEmpty()) {
                shortConditions = Enums.ShortFilterCondition.GranvilleHead.condition
            } else {
                shortConditions += "+" + Enums.ShortFilterCondition.GranvilleHead.condition
            }
        }

        if (settings.newLowForm) {
            if (shortConditions.isEmpty()) {
                shortConditions = Enums.ShortFilterCondition.NewLowForm.condition
            } else {
                shortConditions += "+" + Enums.ShortFilterCondition.NewLowForm.condition
            }
        }

        if (settings.inBearMarket) {
            if (shortConditions.isEmpty()) {
                shortConditions = Enums.ShortFilterCondition.InBearMarket.condition
            } else {
                shortConditions += "+" + Enums.ShortFilterCondition.InBearMarket.condition
            }
        }

        if (settings.majorSell) {
            if (shortConditions.isEmpty()) {
                shortConditions = Enums.ShortFilterCondition.MajorSell.condition
            } else {
                shortConditions += "+" + Enums.ShortFilterCondition.MajorSell.condition
            }
        }

        if (settings.institutionalSell) {
            if (shortConditions.isEmpty()) {
                shortConditions = Enums.ShortFilterCondition.InstitutionalSell.condition
            } else {
                shortConditions += "+" + Enums.ShortFilterCondition.InstitutionalSell.condition
            }
        }

        if (settings.chipsPeriodBear) {
            if (shortConditions.isEmpty()) {
                shortConditions = Enums.ShortFilterCondition.ChipsPeriodBear.condition
            } else {
                shortConditions += "+" + Enums.ShortFilterCondition.ChipsPeriodBear.condition
            }
        }
    }

    /**
     * After this, instance builds and registers a new helper. Code still holding the old object or
     * its subjects keeps them, and the new helper's subjects have no value until initSetting or a
     * save runs.
     */
    override fun clear() {
        private_instance = null
        disposables.clear()
    }
}
