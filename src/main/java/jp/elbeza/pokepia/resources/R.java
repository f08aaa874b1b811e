package jp.elbeza.pokepia.resources;

public final class R {

    public static final class xml {
        public static final int filepaths = 0x7f0d0002;

        private xml() {}
    }

    private R() {}
}
