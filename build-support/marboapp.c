/* Stand-in for the chart renderer's native library libmarboapp (not served), which MainActivity's companion loads:
   it holds nothing, so that System.loadLibrary("marboapp") succeeds under Robolectric. */
