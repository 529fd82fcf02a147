package cmoney.com.boringchan.model.api

import cmoney.com.boringchan.App
import cmoney.com.boringchan.R

/**
 * Resolved on every read through App.appContext, so the text follows the current locale and
 * App.appContext must be set before first use.
 */
val MonitorStrategy.Scope.strategyName: String
    get() {
        return App.appContext.run {
            // Each Scope case maps to its own string resource; a new Scope value with no branch
            // here falls through to the else case.
            when(this@strategyName) {
                MonitorStrategy.Scope.Price -> {
                    getString(R.string.strategy_1)
                }
                MonitorStrategy.Scope.ReachTarget -> {
                    getString(R.string.strategy_2)
                }
                MonitorStrategy.Scope.AvgLine -> {
                    getString(R.string.strategy_3)
                }
                MonitorStrategy.Scope.Level -> {
                    getString(R.string.strategy_4)
                }
                MonitorStrategy.Scope.Moving -> {
                    getString(R.string.strategy_5)
                }
                MonitorStrategy.Scope.DealQuantity -> {
                    getString(R.string.strategy_6)
                }
                MonitorStrategy.Scope.BidPrice -> {
                    getString(R.string.strategy_7)
                }
                MonitorStrategy.Scope.AskPrice -> {
                    getString(R.string.strategy_8)
                }
                MonitorStrategy.Scope.TotalPrice -> {
                    getString(R.string.strategy_9)
                }
                MonitorStrategy.Scope.BreakHighestOrLowest -> {
                    getString(R.string.strategy_10)
                }
                MonitorStrategy.Scope.MainNetBuyNetSell -> {
                    getString(R.string.strategy_11)
                }
                MonitorStrategy.Scope.ForeignNetBuyNetSell -> {
                    getString(R.string.strategy_12)
                }
                MonitorStrategy.Scope.InvestmentNetBuyNetSell -> {
                    getString(R.string.strategy_13)
                }
                MonitorStrategy.Scope.DealerNetBuyNetSell -> {
                    getString(R.string.strategy_14)
                }
                MonitorStrategy.Scope.BrokerageNetBuyNetSell -> {
                    getString(R.string.strategy_15)
                }
                else -> {
                    getString(R.string.empty)
                }
            }
        }
    }

/**
 * This when has no else branch, so adding an Operator value stops compilation until a string is
 * mapped for it.
 */
val MonitorStrategy.Operator.description: String
    get() {
        return App.appContext.run {
            when(this@description) {
                MonitorStrategy.Operator.MoreOrEqual -> {
                    getString(R.string.more_or_equal_description)
                }
                MonitorStrategy.Operator.MoreThan -> {
                    getString(R.string.more_than_description)
                }
                MonitorStrategy.Operator.LessThan -> {
                    getString(R.string.less_than_description)
                }
                MonitorStrategy.Operator.LessOrEqual -> {
                    getString(R.string.less_or_equal_description)
                }
            }
        }
    }

/**
 * Exhaustive over Up and Down with no fallback, so a new direction needs a branch here.
 */
val MonitorStrategy.ReachTarget.UpDown.description: String
    get() {
        return App.appContext.run {
            when(this@description) {
                MonitorStrategy.ReachTarget.UpDown.Up -> {
                    getString(R.string.quote_change_up_description)
                }
                MonitorStrategy.ReachTarget.UpDown.Down -> {
                    getString(R.string.quote_change_down_description)
                }
            }
        }
    }

/**
 * Only the five-minute and daily K-line intervals are labelled; adding an interval makes this when
 * fail to compile until it is mapped.
 */
val MonitorStrategy.KLine.description: String
    get() {
        return App.appContext.run {
            when(this@description) {
                MonitorStrategy.KLine.FiveMinutes -> {
                    getString(R.string.five_minute_K)
                }
                MonitorStrategy.KLine.Day -> {
                    getString(R.string.day_K)
                }
            }
        }
    }

/**
 * Max maps to the highest-price label and Min to the lowest-price label.
 */
val MonitorStrategy.Level.Direction.description: String
    get() {
        return App.appContext.run {
            when(this@description) {
                MonitorStrategy.Level.Direction.Max -> {
                    getString(R.string.highest_price)
                }
                MonitorStrategy.Level.Direction.Min -> {
                    getString(R.string.lowest_price)
                }
            }
        }
    }

/**
 * Exhaustive over Sell and Buy, which use the stock sell and buy labels.
 */
val MonitorStrategy.TotalPrice.PriceDirection.description: String
    get() {
        return App.appContext.run {
            when(this@description) {
                MonitorStrategy.TotalPrice.PriceDirection.Sell -> {
                    getString(R.string.stock_sell)
                }
                MonitorStrategy.TotalPrice.PriceDirection.Buy -> {
                    getString(R.string.stock_buy)
                }
            }
        }
    }

/**
 * Highest maps to the new-high label and Lowest to the new-low label.
 */
val MonitorStrategy.BreakHighestOrLowest.Direction.description: String
    get() {
        return App.appContext.run {
            when(this@description) {
                MonitorStrategy.BreakHighestOrLowest.Direction.Highest -> {
                    getString(R.string.new_high)
                }
                MonitorStrategy.BreakHighestOrLowest.Direction.Lowest -> {
                    getString(R.string.new_low)
                }
            }
        }
    }
