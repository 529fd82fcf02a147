/*
 * Builds fixed sample Symbol lists, each entry a stock code plus a display name, grouped into
 * three sectors. Each call creates new lists and new Symbol objects, so callers never share
 * instances between calls. genAllSymbols joins the three sector lists in a fixed order. Only code
 * and name are set, so quote fields such as price and volume start unset until updates arrive.
 */
package android.liqi.com.library.finance.fake

import android.liqi.com.library.finance.model.Symbol

object SymbolGenerator {

    /**
     * The order is cement, then semiconductor, then financial, so the result holds 5 + 4 + 5 = 14
     * symbols.
     */
    fun genAllSymbols(): ArrayList<Symbol> {
        return ArrayList<Symbol>().apply {
            addAll(genCementSymbols())
            addAll(genSemiConductorSymbols())
            addAll(genFinancialSymbols())
        }
    }

    /**
     * Four codes, in ascending order.
     */
    fun genSemiConductorSymbols() : ArrayList<Symbol> {
        val list = ArrayList<Symbol>()

        list.add(
            Symbol("2302")
                .apply { name = "麗正" }
        )

        list.add(
            Symbol("2303")
                .apply { name = "聯電" }
        )

        list.add(
            Symbol("2329")
                .apply { name = "華泰" }
        )

        list.add(
            Symbol("2330")
                .apply { name = "台積電" }
        )


        return list
    }

    /**
     * Five codes, in ascending order.
     */
    fun genFinancialSymbols() : ArrayList<Symbol> {
        val list = ArrayList<Symbol>()

        list.add(
            Symbol("2823")
                .apply { name = "中壽" }
        )

        list.add(
            Symbol("2881")
                .apply { name = "富邦金" }
        )

        list.add(
            Symbol("2889")
                .apply { name = "國票金" }
        )

        list.add(
            Symbol("2890")
                .apply { name = "永豐金" }
        )

        list.add(
            Symbol("2891")
                .apply { name = "中信金" }
        )

        return list
    }

    /**
     * Five codes, in ascending order, including the one noted below.
     */
    fun genCementSymbols() : ArrayList<Symbol> {
        val list = ArrayList<Symbol>()

        list.add(
            Symbol("1101")
                .apply { name = "台泥" }
        )

        list.add(
            Symbol("1102")
                .apply { name = "亞泥" }
        )

        list.add(
            Symbol("1103")
                .apply { name = "嘉泥" }
        )

        list.add(
            Symbol("1104")
                .apply { name = "環泥" }
        )

        //1108 幸福
        list.add(
            Symbol("1108")
                .apply { name = "幸福" }
        )

        return list
    }



}
