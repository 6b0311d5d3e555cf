/*
 * Stand-in for BoomMenu (com.nightonke.boommenu) PiecePlaceEnum: not the real library, only what
 * this project calls.
 */
package com.nightonke.boommenu;

/** How many pieces (one per menu button) the BoomMenuButton draws; Unknown while there are none. */
public enum PiecePlaceEnum {
    HAM_1(1), HAM_2(2), HAM_3(3), HAM_4(4), HAM_5(5), HAM_6(6), Unknown(-1);

    private final int mPieceNumber;

    PiecePlaceEnum(int pieceNumber) {
        mPieceNumber = pieceNumber;
    }

    public int pieceNumber() {
        return mPieceNumber;
    }

    static PiecePlaceEnum ofCount(int count) {
        for (PiecePlaceEnum p : values()) {
            if (p.mPieceNumber == count) return p;
        }
        return Unknown;
    }
}
