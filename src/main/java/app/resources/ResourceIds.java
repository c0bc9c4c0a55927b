/*
 * Supplies fixed integer data and nothing else: int constants holding small non-negative values
 * from 0 to 66, and int arrays holding larger numbers in a set order. The class is final and
 * declares no methods, so a caller's only access is a field read. Each int field is a compile-time
 * constant, so javac copies its value into any class that reads it, and such a read does not start
 * this class's initialization. Reading any array field does start it, and the static initializer
 * then builds every array at once. Changing an int constant reaches callers only after they are
 * recompiled, and inserting or removing an array element shifts the index of every later element
 * in that array.
 */
package app.resources;

/**
 * Styleable attribute arrays and the index constants used to read values
 * out of them.
 */
public final class ResourceIds {
    /**
     * A0 through Z0 climb by one in alphabetical order from 3 to 28, one value per letter. The
     * lowercase a0 to r0 reuse 3 to 20, so for example A0 and a0 are both 3. A value on its own
     * therefore does not tell which name produced it.
     */
    public static final int A0 = 3;
    /**
     * A1 is 1 and B1 is 2, and z1 further down is 0, so z1, A1 and B1 together cover 0 to 2
     * without a gap.
     */
    public static final int A1 = 1;
    /**
     * A3 is 9 and follows on from t3, u3, v3, w3, x3, y3 and z3, which read 1, 2, 3, 4, 6, 7 and
     * 8. That chain has no member at 0 and skips 5 between w3 and x3.
     */
    public static final int A3 = 9;
    /**
     * A5 through D5 give 31 to 34 and continue the lowercase chain a5 to z5. That chain runs 3 to
     * 27 one step per letter, then z5 jumps to 30, so no member of it holds 28 or 29.
     */
    public static final int A5 = 31;
    /**
     * A7 through X7 rise by one from 33 to 56. Y7 then jumps to 59 and Z7 is 60, so 57 and 58 are
     * skipped. The chain carries on with a8 to f8 from 61 to 66, and f8 is the largest int
     * constant in the class. Below 33 the same chain is a7 to z7, running 7 to 32.
     */
    public static final int A7 = 33;
    public static final int B0 = 4;
    public static final int B1 = 2;
    /**
     * B4, C4, D4, E4 and F4 form a run from 0 to 4 with no gaps. The uppercase H4 to U4 start
     * again at 0.
     */
    public static final int B4 = 0;
    public static final int B5 = 32;
    public static final int B7 = 34;
    public static final int C0 = 5;
    /**
     * C3 through L3 step from 0 to 9 with no gaps, ten values in all.
     */
    public static final int C3 = 0;
    public static final int C4 = 1;
    public static final int C5 = 33;
    public static final int C7 = 35;
    public static final int D0 = 6;
    public static final int D3 = 1;
    public static final int D4 = 2;
    public static final int D5 = 34;
    /**
     * D6 through N6 count 0 to 10 one per letter. O6 is then 12 and P6 is 14, so this run has no
     * member at 11 or 13.
     */
    public static final int D6 = 0;
    public static final int D7 = 36;
    public static final int E0 = 7;
    public static final int E3 = 2;
    public static final int E4 = 3;
    public static final int E6 = 1;
    public static final int E7 = 37;
    /**
     * The single-letter names F through Q run from 0 to 11. Other single letters restart at 0: U
     * and V, X, Y and Z, l through s, and v through x. As a result a small number such as 0
     * appears under many names.
     */
    public static final int F = 0;
    public static final int F0 = 8;
    public static final int F3 = 3;
    public static final int F4 = 4;
    public static final int F6 = 2;
    public static final int F7 = 38;
    public static final int G = 1;
    public static final int G0 = 9;
    public static final int G3 = 4;
    public static final int G6 = 3;
    public static final int G7 = 39;
    public static final int H = 2;
    public static final int H0 = 10;
    public static final int H3 = 5;
    /**
     * H4 through U4 climb one step at a time from 0 to 13, fourteen values.
     */
    public static final int H4 = 0;
    public static final int H6 = 4;
    public static final int H7 = 40;
    public static final int I = 3;
    public static final int I0 = 11;
    public static final int I3 = 6;
    public static final int I4 = 1;
    public static final int I6 = 5;
    public static final int I7 = 41;
    public static final int J = 4;
    public static final int J0 = 12;
    public static final int J3 = 7;
    public static final int J4 = 2;
    public static final int J6 = 6;
    public static final int J7 = 42;
    public static final int K = 5;
    public static final int K0 = 13;
    public static final int K3 = 8;
    public static final int K4 = 3;
    public static final int K5 = 0;
    public static final int K6 = 7;
    public static final int K7 = 43;
    public static final int L = 6;
    public static final int L0 = 14;
    public static final int L3 = 9;
    public static final int L4 = 4;
    public static final int L6 = 8;
    public static final int L7 = 44;
    public static final int M = 7;
    public static final int M0 = 15;
    public static final int M4 = 5;
    public static final int M6 = 9;
    public static final int M7 = 45;
    public static final int N = 8;
    public static final int N0 = 16;
    /**
     * N2 through S2 cover 0 to 5 in order.
     */
    public static final int N2 = 0;
    public static final int N4 = 6;
    public static final int N6 = 10;
    public static final int N7 = 46;
    public static final int O = 9;
    public static final int O0 = 17;
    public static final int O2 = 1;
    /**
     * O3 through S3 cover 0 to 4. T3 then jumps to 6, and U3 to X3 continue from 7 to 10, so 5 is
     * not held by any name in this run.
     */
    public static final int O3 = 0;
    public static final int O4 = 7;
    public static final int O6 = 12;
    public static final int O7 = 47;
    public static final int P = 10;
    public static final int P0 = 18;
    public static final int P2 = 2;
    public static final int P3 = 1;
    public static final int P4 = 8;
    /**
     * K5, P5, R5 and U5 are each 0. V5 through Z5 then give 1 to 5, so U5 to Z5 together span 0 to
     * 5.
     */
    public static final int P5 = 0;
    public static final int P6 = 14;
    public static final int P7 = 48;
    public static final int Q = 11;
    public static final int Q0 = 19;
    public static final int Q2 = 3;
    public static final int Q3 = 2;
    public static final int Q4 = 9;
    public static final int Q7 = 49;
    public static final int R0 = 20;
    /**
     * R1 and S1 are 0 and 1, a pair separate from the U1 to Z1 run.
     */
    public static final int R1 = 0;
    public static final int R2 = 4;
    public static final int R3 = 3;
    public static final int R4 = 10;
    public static final int R5 = 0;
    public static final int R6 = 0;
    public static final int R7 = 50;
    public static final int S0 = 21;
    public static final int S1 = 1;
    public static final int S2 = 5;
    public static final int S3 = 4;
    public static final int S4 = 11;
    public static final int S7 = 51;
    public static final int T0 = 22;
    public static final int T3 = 6;
    public static final int T4 = 12;
    /**
     * T6 through Z6 run from 0 to 6. The lowercase a6 repeats 6 before b6 to d6 give 7 to 9, so Z6
     * and a6 hold the same number. R6 just above is a lone 0.
     */
    public static final int T6 = 0;
    public static final int T7 = 52;
    public static final int U = 0;
    public static final int U0 = 23;
    /**
     * U1 through Z1 run from 0 to 5 one step per letter.
     */
    public static final int U1 = 0;
    /**
     * U2 through g2 climb by one from 0 to 12. h2 then jumps to 15 and i2 is 16, so 13 and 14 are
     * left out of this run.
     */
    public static final int U2 = 0;
    public static final int U3 = 7;
    public static final int U4 = 13;
    public static final int U5 = 0;
    public static final int U6 = 1;
    public static final int U7 = 53;
    public static final int V = 1;
    public static final int V0 = 24;
    public static final int V1 = 1;
    public static final int V2 = 1;
    public static final int V3 = 8;
    public static final int V5 = 1;
    public static final int V6 = 2;
    public static final int V7 = 54;
    public static final int W0 = 25;
    public static final int W1 = 2;
    public static final int W2 = 2;
    public static final int W3 = 9;
    public static final int W5 = 2;
    public static final int W6 = 3;
    public static final int W7 = 55;
    public static final int X = 0;
    public static final int X0 = 26;
    public static final int X1 = 3;
    public static final int X2 = 3;
    public static final int X3 = 10;
    public static final int X4 = 0;
    public static final int X5 = 3;
    public static final int X6 = 4;
    public static final int X7 = 56;
    public static final int Y = 1;
    public static final int Y0 = 27;
    public static final int Y1 = 4;
    public static final int Y2 = 4;
    public static final int Y4 = 1;
    public static final int Y5 = 4;
    public static final int Y6 = 5;
    public static final int Y7 = 59;
    public static final int Z = 2;
    public static final int Z0 = 28;
    public static final int Z1 = 5;
    public static final int Z2 = 5;
    public static final int Z4 = 2;
    public static final int Z5 = 5;
    public static final int Z6 = 6;
    public static final int Z7 = 60;
    public static final int a0 = 3;
    /**
     * a1 to i1 take 29 to 37, right after Z0 at 28. j1 is 39, so 38 is skipped, and k1 and l1
     * follow with 40 and 41.
     */
    public static final int a1 = 29;
    public static final int a2 = 6;
    /**
     * a3 through k3 rise from 6 to 16. l3 then jumps to 19, and m3 and n3 give 20 and 21, so 17
     * and 18 are skipped.
     */
    public static final int a3 = 6;
    public static final int a5 = 3;
    public static final int a6 = 6;
    public static final int a7 = 7;
    public static final int a8 = 61;
    public static final int b0 = 4;
    public static final int b1 = 30;
    public static final int b2 = 7;
    public static final int b3 = 7;
    /**
     * b4 and c4 are 0 and 1. The groups e4 and f4, i4 to k4, and m4 to o4 each restart at 0 in the
     * same way.
     */
    public static final int b4 = 0;
    public static final int b5 = 4;
    public static final int b6 = 7;
    public static final int b7 = 8;
    public static final int b8 = 62;
    public static final int c0 = 5;
    public static final int c1 = 31;
    public static final int c2 = 8;
    public static final int c3 = 8;
    public static final int c4 = 1;
    public static final int c5 = 5;
    public static final int c6 = 8;
    public static final int c7 = 9;
    public static final int c8 = 63;
    public static final int d0 = 6;
    public static final int d1 = 32;
    public static final int d2 = 9;
    public static final int d3 = 9;
    public static final int d5 = 6;
    public static final int d6 = 9;
    public static final int d7 = 10;
    public static final int d8 = 64;
    public static final int e0 = 7;
    public static final int e1 = 33;
    public static final int e2 = 10;
    public static final int e3 = 10;
    public static final int e4 = 0;
    public static final int e5 = 7;
    public static final int e7 = 11;
    public static final int e8 = 65;
    public static final int f0 = 8;
    public static final int f1 = 34;
    public static final int f2 = 11;
    public static final int f3 = 11;
    public static final int f4 = 1;
    public static final int f5 = 8;
    public static final int f7 = 12;
    public static final int f8 = 66;
    public static final int g0 = 9;
    public static final int g1 = 35;
    public static final int g2 = 12;
    public static final int g3 = 12;
    public static final int g5 = 9;
    public static final int g7 = 13;
    public static final int h0 = 10;
    public static final int h1 = 36;
    public static final int h2 = 15;
    public static final int h3 = 13;
    public static final int h5 = 10;
    public static final int h7 = 14;
    /**
     * h8, i8 and j8 hold 0, 1 and 2. They share their names' suffix with a8 to f8 but not their
     * range.
     */
    public static final int h8 = 0;
    public static final int i0 = 11;
    public static final int i1 = 37;
    public static final int i2 = 16;
    public static final int i3 = 14;
    public static final int i4 = 0;
    public static final int i5 = 11;
    /**
     * i6 through r6 run from 0 to 9 with no gaps.
     */
    public static final int i6 = 0;
    public static final int i7 = 15;
    public static final int i8 = 1;
    public static final int j0 = 12;
    public static final int j1 = 39;
    public static final int j3 = 15;
    public static final int j4 = 1;
    public static final int j5 = 12;
    public static final int j6 = 1;
    public static final int j7 = 16;
    public static final int j8 = 2;
    public static final int k0 = 13;
    public static final int k1 = 40;
    public static final int k2 = 0;
    public static final int k3 = 16;
    public static final int k4 = 2;
    public static final int k5 = 13;
    public static final int k6 = 2;
    public static final int k7 = 17;
    /**
     * l through s run from 0 to 7, one step per letter.
     */
    public static final int l = 0;
    public static final int l0 = 14;
    public static final int l1 = 41;
    public static final int l3 = 19;
    public static final int l5 = 14;
    public static final int l6 = 3;
    public static final int l7 = 18;
    public static final int m = 1;
    public static final int m0 = 15;
    /**
     * m2 and n2 are 0 and 1, and r2, s2 and t2 are 0 to 2. k2 above is a lone 0.
     */
    public static final int m2 = 0;
    public static final int m3 = 20;
    public static final int m4 = 0;
    public static final int m5 = 15;
    public static final int m6 = 4;
    public static final int m7 = 19;
    public static final int n = 2;
    public static final int n0 = 16;
    /**
     * n1 through t1 run from 0 to 6 with no gaps.
     */
    public static final int n1 = 0;
    public static final int n2 = 1;
    public static final int n3 = 21;
    public static final int n4 = 1;
    public static final int n5 = 16;
    public static final int n6 = 5;
    public static final int n7 = 20;
    public static final int o = 3;
    public static final int o0 = 17;
    public static final int o1 = 1;
    public static final int o4 = 2;
    public static final int o5 = 17;
    public static final int o6 = 6;
    public static final int o7 = 21;
    public static final int p = 4;
    public static final int p0 = 18;
    public static final int p1 = 2;
    /**
     * p3, q3 and r3 hold 0, 1 and 2.
     */
    public static final int p3 = 0;
    public static final int p5 = 18;
    public static final int p6 = 7;
    public static final int p7 = 22;
    public static final int q = 5;
    public static final int q0 = 19;
    public static final int q1 = 3;
    public static final int q3 = 1;
    public static final int q5 = 19;
    public static final int q6 = 8;
    public static final int q7 = 23;
    public static final int r = 6;
    public static final int r0 = 20;
    public static final int r1 = 4;
    public static final int r2 = 0;
    public static final int r3 = 2;
    public static final int r5 = 20;
    public static final int r6 = 9;
    public static final int r7 = 24;
    public static final int s = 7;
    public static final int s1 = 5;
    public static final int s2 = 1;
    public static final int s5 = 21;
    public static final int s7 = 25;
    public static final int t1 = 6;
    public static final int t2 = 2;
    public static final int t3 = 1;
    public static final int t5 = 22;
    public static final int t7 = 26;
    public static final int u3 = 2;
    public static final int u5 = 23;
    public static final int u7 = 27;
    /**
     * v, w and x hold 0, 1 and 2, the same values as X, Y and Z and as x0, y0 and z0.
     */
    public static final int v = 0;
    public static final int v3 = 3;
    public static final int v5 = 24;
    public static final int v7 = 28;
    public static final int w = 1;
    /**
     * w1 and x1 are 0 and 1. z1 below is 0 again and leads into A1 and B1.
     */
    public static final int w1 = 0;
    public static final int w3 = 4;
    public static final int w5 = 25;
    public static final int w7 = 29;
    public static final int x = 2;
    /**
     * x0, y0 and z0 give 0 to 2, and a0 through r0 pick up from 3, so x0 to r0 together form one
     * run from 0 to 20.
     */
    public static final int x0 = 0;
    public static final int x1 = 1;
    public static final int x3 = 6;
    public static final int x5 = 26;
    public static final int x7 = 30;
    public static final int y0 = 1;
    public static final int y3 = 7;
    public static final int y5 = 27;
    public static final int y7 = 31;
    public static final int z0 = 2;
    public static final int z1 = 0;
    public static final int z3 = 8;
    public static final int z5 = 30;
    /**
     * z6 is a lone 0, apart from the T6 to d6 and i6 to r6 runs.
     */
    public static final int z6 = 0;
    public static final int z7 = 32;
    /**
     * Holds 29 values in rising order. Several of them recur in e and k8, but at other positions:
     * 2130968874 is a[3] yet k8[5]. An index meant for a therefore does not reach the same number
     * in either of those arrays.
     */
    public static final int[] a = {2130968646, 2130968653, 2130968654, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878,
            2130968879, 2130968917, 2130968945, 2130968946, 2130968979, 2130969102, 2130969109, 2130969115,
            2130969116, 2130969120, 2130969139, 2130969165, 2130969295, 2130969423, 2130969484, 2130969501,
            2130969502, 2130969623, 2130969627, 2130969764, 2130969778};
    /**
     * Holds one value, so 0 is its only valid index. L1, H2 and W4 start with the same number, so
     * element 0 of each of them equals b[0].
     */
    public static final int[] b = {16842931};
    /**
     * Holds one value. The same number is u0[0], G1[11], J1[11], H1[16], S6[3] and l8[4].
     */
    public static final int[] c = {16843071};
    /**
     * Has length zero, so no index is valid on it, and plain array indexing on it throws
     * ArrayIndexOutOfBoundsException. y is declared the same way but is a separate array object.
     */
    public static final int[] d = {};
    /**
     * Six values in rising order. Five of them also appear in a, while 2130968811 does not.
     */
    public static final int[] e = {2130968646, 2130968653, 2130968811, 2130969102, 2130969627, 2130969778};
    public static final int[] f = {2130969007, 2130969145};
    /**
     * Eight values rising from 16842994 to 2130969576. The first is the only one below two
     * billion, and the remaining seven follow in order.
     */
    public static final int[] g = {16842994, 2130968711, 2130968714, 2130969284, 2130969285, 2130969419, 2130969570, 2130969576};
    /**
     * Has the same six values in the same order as u6. The two initializers still create two
     * distinct arrays, so h == u6 is false and writing into one leaves the other unchanged.
     */
    public static final int[] h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * i, j and v6 each contain 16843161, at index 1 in i and at index 0 in j and v6.
     */
    public static final int[] i = {16842960, 16843161};
    public static final int[] j = {16843161, 16843849, 16843850, 16843851};
    /**
     * Eight values in rising order: three below two billion, then five larger ones.
     */
    public static final int[] k = {16842964, 16843919, 16844096, 2130968979, 2130969008, 2130969272, 2130969273, 2130969613};
    public static final int[] t = {2130969604, 2130969605, 2130969609, 2130969610};
    public static final int[] u = {2130969267, 2130969268, 2130969269};
    public static final int[] y = {};
    /**
     * z and A each pair one smaller number with three larger ones, in rising order. A's first
     * value 16843074 recurs in x6 at index 2.
     */
    public static final int[] z = {16843033, 2130969595, 2130969762, 2130969763};
    public static final int[] A = {16843074, 2130969758, 2130969759, 2130969760};
    /**
     * Seven values. C, w0, l8, g8 and l4 start with the same 16842804, so index 0 reads that same
     * number in all six of these arrays.
     */
    public static final int[] B = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Holds 22 values. The last four values of C6 also appear in C, but C has 2130969196 and
     * 2130969277 among them. For example 2130969077 is C[16] but C6[12].
     */
    public static final int[] C = {16842804, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968958, 2130968959,
            2130968960, 2130968961, 2130968963, 2130968964, 2130968965, 2130968966, 2130968983, 2130969040,
            2130969077, 2130969086, 2130969196, 2130969277, 2130969675, 2130969732};
    /**
     * Holds 127 values: two below two billion, then the rest rising. Indices 2 to 14 hold
     * 2130968576 plus the index. The list then jumps from 2130968590 to 2130968592, so index 15
     * holds 2130968592 and 2130968591 appears nowhere in it.
     */
    public static final int[] D = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968614, 2130968616, 2130968617, 2130968618, 2130968619, 2130968639,
            2130968684, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968715, 2130968716,
            2130968746, 2130968757, 2130968824, 2130968825, 2130968826, 2130968828, 2130968829, 2130968830,
            2130968831, 2130968849, 2130968851, 2130968861, 2130968889, 2130968936, 2130968941, 2130968942,
            2130968948, 2130968953, 2130968970, 2130968971, 2130968975, 2130968976, 2130968978, 2130969115,
            2130969132, 2130969280, 2130969281, 2130969282, 2130969283, 2130969286, 2130969287, 2130969288,
            2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969452, 2130969453,
            2130969454, 2130969483, 2130969485, 2130969509, 2130969511, 2130969512, 2130969513, 2130969539,
            2130969542, 2130969544, 2130969545, 2130969587, 2130969588, 2130969639, 2130969698, 2130969700,
            2130969701, 2130969702, 2130969704, 2130969705, 2130969706, 2130969707, 2130969719, 2130969720,
            2130969781, 2130969782, 2130969784, 2130969785, 2130969823, 2130969839, 2130969840, 2130969841,
            2130969842, 2130969843, 2130969844, 2130969845, 2130969846, 2130969847, 2130969848};
    /**
     * Twelve values in rising order, all above two billion.
     */
    public static final int[] E = {2130968647, 2130968657, 2130968658, 2130968660, 2130968661, 2130968662, 2130969117, 2130969118,
            2130969348, 2130969430, 2130969821, 2130969822};
    /**
     * Nine values: 16843065 first, then eight larger ones in rising order.
     */
    public static final int[] R = {16843065, 2130969107, 2130969140, 2130969363, 2130969562, 2130969564, 2130969793, 2130969796,
            2130969801};
    /**
     * Sixteen values. Like W and z2, S includes 2130969445, 2130969447 and 2130969448.
     */
    public static final int[] S = {2130968655, 2130968979, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030,
            2130969031, 2130969110, 2130969357, 2130969422, 2130969445, 2130969447, 2130969448, 2130969523};
    public static final int[] T = {16843072, 2130969159};
    /**
     * Holds 22 values. The seven values of z2 sit in W back to back at indices 13 to 19, so z2[k]
     * equals W[k + 13] for k from 0 to 6.
     */
    public static final int[] W = {16843039, 16843040, 16843840, 2130968655, 2130968669, 2130968670, 2130968671, 2130968672,
            2130968673, 2130968675, 2130968676, 2130968677, 2130969093, 2130969300, 2130969301, 2130969302,
            2130969445, 2130969447, 2130969448, 2130969451, 2130969549, 2130969557};
    /**
     * s0, H5, O5, Q5, Q6 and w6 each hold a single value, so 0 is their only valid index.
     */
    public static final int[] s0 = {2130968623};
    public static final int[] t0 = {2130969508, 2130969560};
    /**
     * Holds 13 values. e6 lists 2130968880 to 2130968886 without a break, while u0 lacks
     * 2130968882 and 2130968885. Shared values therefore drift apart: 2130968883 is u0[10] but
     * e6[3].
     */
    public static final int[] u0 = {16843071, 16843072, 2130968720, 2130968721, 2130968722, 2130968724, 2130968725, 2130968726,
            2130968880, 2130968881, 2130968883, 2130968884, 2130968886};
    public static final int[] v0 = {16843016, 2130968743, 2130968744, 2130968745};
    /**
     * Holds 42 values: seven below two billion first, then 35 larger ones. Like B it starts with
     * 16842804, and near its end it has 2130969549 and 2130969557 side by side.
     */
    public static final int[] w0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968749, 2130968750,
            2130968754, 2130968755, 2130968758, 2130968759, 2130968760, 2130968762, 2130968763, 2130968764,
            2130968765, 2130968766, 2130968767, 2130968768, 2130968773, 2130968774, 2130968775, 2130968777,
            2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968995,
            2130969108, 2130969121, 2130969126, 2130969525, 2130969549, 2130969557, 2130969566, 2130969721,
            2130969737};
    /**
     * Seven values. o3 shares 2130969546 and 2130969579 with it, which sit at indices 4 and 6 in
     * m1 but at 1 and 2 in o3.
     */
    public static final int[] m1 = {2130968748, 2130968769, 2130968770, 2130968771, 2130969546, 2130969577, 2130969579};
    public static final int[] u1 = {2130969141, 2130969143, 2130969144};
    public static final int[] v1 = {2130968800, 2130968803};
    /**
     * Three values. Its middle one, 2130969331, is also the single value of J5.
     */
    public static final int[] y1 = {2130968801, 2130969331, 2130969547};
    /**
     * Twenty-four values, all above two billion, in rising order.
     */
    public static final int[] C1 = {2130968815, 2130968816, 2130968817, 2130968887, 2130969010, 2130969011, 2130969012, 2130969013,
            2130969014, 2130969015, 2130969016, 2130969017, 2130969024, 2130969088, 2130969351, 2130969534,
            2130969536, 2130969614, 2130969764, 2130969766, 2130969767, 2130969774, 2130969777, 2130969780};
    public static final int[] D1 = {2130969205, 2130969206};
    /**
     * Five values. x2 starts with the same 16843173, which A4 holds at index 2 instead.
     */
    public static final int[] E1 = {16843173, 16843551, 16844359, 2130968624, 2130969190};
    /**
     * Four values. N3 shares 16843015, 2130968708 and 2130968717, which sit at indices 0, 1 and 2
     * here but at 0, 1 and 5 in N3.
     */
    public static final int[] F1 = {16843015, 2130968708, 2130968717, 2130968718};
    /**
     * G1, H1 and J1 are long and overlap heavily but are not equal. G1 and J1 agree through index
     * 12, then differ at index 13, where G1 holds 16843551 and J1 holds 16843189. An index worked
     * out for one of them cannot be reused on another.
     */
    public static final int[] G1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968629, 2130968630,
            2130968664, 2130968665, 2130968666, 2130968741, 2130968869, 2130968870, 2130968957, 2130969057,
            2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065,
            2130969066, 2130969067, 2130969068, 2130969069, 2130969071, 2130969072, 2130969073, 2130969074,
            2130969075, 2130969098, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
            2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220,
            2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228,
            2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236,
            2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244,
            2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252,
            2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261,
            2130969262, 2130969265, 2130969270, 2130969413, 2130969414, 2130969460, 2130969473, 2130969481,
            2130969503, 2130969504, 2130969505, 2130969804, 2130969806, 2130969808, 2130969828};
    /**
     * Starts like G1 but differs already at index 1: H1 holds 16842965 there, G1 holds 16842960.
     */
    public static final int[] H1 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968664, 2130968665, 2130968666,
            2130968741, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968866, 2130968869,
            2130968870, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063,
            2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969071, 2130969072,
            2130969073, 2130969074, 2130969075, 2130969098, 2130969199, 2130969207, 2130969208, 2130969209,
            2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217,
            2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225,
            2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233,
            2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241,
            2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249,
            2130969250, 2130969251, 2130969252, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258,
            2130969259, 2130969260, 2130969261, 2130969262, 2130969265, 2130969266, 2130969270};
    public static final int[] I1 = {2130968872, 2130969477};
    /**
     * Compared with G1, J1 adds 16843189, 16843190, 2130968865 and 2130968935, and lacks among
     * others 2130969225 and 2130969248. The offset between matching values of the two arrays
     * therefore changes several times along their length.
     */
    public static final int[] J1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968629, 2130968630, 2130968664, 2130968665, 2130968666, 2130968741, 2130968865, 2130968869,
            2130968870, 2130968935, 2130968957, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061,
            2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069,
            2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969098, 2130969207, 2130969208,
            2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
            2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224,
            2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233,
            2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241,
            2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969249, 2130969250,
            2130969251, 2130969252, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259,
            2130969260, 2130969261, 2130969262, 2130969265, 2130969270, 2130969413, 2130969414, 2130969460,
            2130969473, 2130969481, 2130969505, 2130969806, 2130969808};
    public static final int[] K1 = {2130969189, 2130969612};
    /**
     * Seven values, led by 16842931, the single value of b.
     */
    public static final int[] L1 = {16842931, 2130969202, 2130969203, 2130969204, 2130969253, 2130969263, 2130969264};
    public static final int[] M1 = {2130968637, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968918,
            2130968919, 2130968920, 2130969359};
    public static final int[] N1 = {2130968635, 2130968636, 2130968663, 2130968823, 2130968962, 2130969092, 2130969586, 2130969743};
    /**
     * Holds the single value 2130968979. The same number also occurs in a, k, S, P1, T1, T2, G4,
     * W4 and h6.
     */
    public static final int[] O1 = {2130968979};
    public static final int[] P1 = {2130968814, 2130968979, 2130969018, 2130969108, 2130969566, 2130969571};
    /**
     * Q1 and j2 start with the same 2130968667. j2 holds only that value, while Q1 adds 2130968668
     * at index 1.
     */
    public static final int[] Q1 = {2130968667, 2130968668};
    /**
     * Seventeen values, one below two billion followed by sixteen larger ones.
     */
    public static final int[] T1 = {16842766, 2130968655, 2130968656, 2130968683, 2130968979, 2130968995, 2130969032, 2130969033,
            2130969108, 2130969119, 2130969350, 2130969500, 2130969525, 2130969549, 2130969557, 2130969566,
            2130969817};
    public static final int[] j2 = {2130968667};
    public static final int[] l2 = {2130969176, 2130969278};
    /**
     * Seven numbers one apart, so o2[k] equals 2130969078 + k for k from 0 to 6.
     */
    public static final int[] o2 = {2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084};
    /**
     * Ten values. Five come before 2130969076, then 2130969085 to 2130969087 and 2130969813
     * complete the list.
     */
    public static final int[] p2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969076, 2130969085, 2130969086, 2130969087,
            2130969813};
    public static final int[] q2 = {16843017, 16843264, 2130969089};
    /**
     * v2 is u2 without its middle value. The shared last value 16842961 is therefore at index 2 in
     * u2 but at index 1 in v2.
     */
    public static final int[] u2 = {16842755, 16842960, 16842961};
    public static final int[] v2 = {16842755, 16842961};
    /**
     * Twelve values, all below two billion, in rising order.
     */
    public static final int[] w2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static final int[] x2 = {16843173, 16844052};
    public static final int[] y2 = {2130968628, 2130968678, 2130968702, 2130968888, 2130968908, 2130969133, 2130969134, 2130969135,
            2130969136, 2130969443, 2130969527, 2130969528, 2130969530, 2130969830};
    public static final int[] z2 = {2130969300, 2130969301, 2130969302, 2130969445, 2130969447, 2130969448, 2130969451};
    /**
     * Nineteen values. m8's values appear here too, shifted by one: m8[k] equals A2[k + 1] for k
     * from 0 to 10.
     */
    public static final int[] A2 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968910, 2130969091, 2130969413, 2130969415, 2130969804, 2130969806,
            2130969808};
    /**
     * B2 and D2 match value for value through index 15 and then part. At indices 16 to 20, B2
     * holds 2130969832 to 2130969836 while D2 holds 2130969831 to 2130969835, so D2 is one less
     * than B2 at each of those indices.
     */
    public static final int[] B2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968910, 2130969091, 2130969413, 2130969415, 2130969806, 2130969808, 2130969832,
            2130969833, 2130969834, 2130969835, 2130969836};
    public static final int[] C2 = {2130968910, 2130968957, 2130969091, 2130969187, 2130969415, 2130969460, 2130969462, 2130969463,
            2130969464, 2130969465, 2130969580, 2130969806};
    public static final int[] D2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968910, 2130969091, 2130969413, 2130969415, 2130969806, 2130969808, 2130969831,
            2130969832, 2130969833, 2130969834, 2130969835};
    public static final int[] E2 = {2130969091, 2130969415, 2130969416, 2130969417, 2130969433, 2130969435, 2130969436, 2130969810,
            2130969811, 2130969812, 2130969825, 2130969826, 2130969827};
    /**
     * Shares much of its middle with G1 and H1. It ends with 2130969349, 2130969354, 2130969362
     * and 2130969366, none of which G1 or H1 contain.
     */
    public static final int[] F2 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968664, 2130968665, 2130968666, 2130968741, 2130968869, 2130968870, 2130969098, 2130969207,
            2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215,
            2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223,
            2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
            2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239,
            2130969240, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248,
            2130969249, 2130969250, 2130969251, 2130969252, 2130969254, 2130969255, 2130969256, 2130969257,
            2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969265, 2130969270, 2130969349,
            2130969354, 2130969362, 2130969366};
    public static final int[] G2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968946, 2130968951, 2130969355, 2130969565};
    public static final int[] H2 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] I2 = {2130969138, 2130969142};
    public static final int[] J2 = {16843436, 16843437};
    /**
     * Four numbers one apart, so K2[k] equals 2130968648 + k.
     */
    public static final int[] K2 = {2130968648, 2130968649, 2130968650, 2130968651};
    /**
     * Six numbers one apart, so L2[k] equals 2130969303 + k for k from 0 to 5.
     */
    public static final int[] L2 = {2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308};
    public static final int[] M2 = {16843296, 16843916, 2130969572, 2130969573, 2130969574, 2130969575};
    /**
     * Holds 22 values. Its indices 1 to 4 hold the same four numbers that B3 holds at 0 to 3, and
     * q8's three values sit in T2 at indices 0, 6 and 7.
     */
    public static final int[] T2 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968655, 2130968656, 2130968896,
            2130968979, 2130969120, 2130969122, 2130969123, 2130969124, 2130969127, 2130969128, 2130969525,
            2130969549, 2130969557, 2130969615, 2130969616, 2130969779};
    public static final int[] o3 = {2130968747, 2130969546, 2130969579};
    public static final int[] s3 = {16843277, 2130968922, 2130968923, 2130968924, 2130968925, 2130969429, 2130969510, 2130969849,
            2130969850, 2130969851};
    public static final int[] B3 = {16843191, 16843192, 16843193, 16843194, 2130969157, 2130969169, 2130969170, 2130969177,
            2130969178, 2130969182};
    public static final int[] M3 = {16843237, 2130968723, 2130968749, 2130968751, 2130968752, 2130968753, 2130968754, 2130969525,
            2130969549, 2130969557, 2130969606, 2130969615, 2130969616};
    /**
     * Eleven values. The last, 2130969818, is also a4[1] and the single value of y6.
     */
    public static final int[] N3 = {16843015, 2130968708, 2130968710, 2130968712, 2130968713, 2130968717, 2130968740, 2130968756,
            2130968998, 2130969004, 2130969818};
    public static final int[] Y3 = {2130969607, 2130969608};
    public static final int[] Z3 = {2130968947, 2130968949, 2130968950, 2130968952, 2130969197};
    public static final int[] a4 = {2130968717, 2130969818};
    /**
     * Holds only the pair 2130969549 and 2130969557. The same two numbers appear side by side in
     * W, w0, T1, T2, M3, e6, h6, S6 and W4.
     */
    public static final int[] d4 = {2130969549, 2130969557};
    public static final int[] g4 = {2130969746, 2130969747, 2130969748, 2130969797, 2130969798, 2130969799};
    /**
     * h4 and l4 share their values at indices 1 and 2 and differ only at index 0.
     */
    public static final int[] h4 = {16843958, 16844159, 2130969277};
    public static final int[] l4 = {16842804, 16844159, 2130969277};
    public static final int[] p4 = {2130968802, 2130969188};
    public static final int[] q4 = {2130969296, 2130969298, 2130969422, 2130969624, 2130969765};
    /**
     * r4's first five values appear in s4 in the same order but spread out, at indices 1, 2, 4, 5
     * and 6. Its last value 16843232 is not in s4, which has 16843233 where a sixth match would
     * be.
     */
    public static final int[] r4 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] s4 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968627, 2130968873,
            2130969127, 2130969128, 2130969431, 2130969563, 2130969787};
    public static final int[] t4 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969499, 2130969617};
    /**
     * Six numbers one apart, so u4[k] equals 2130969367 + k.
     */
    public static final int[] u4 = {2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372};
    public static final int[] v4 = {2130968629, 2130968630, 2130968957, 2130969412, 2130969414, 2130969460, 2130969503, 2130969504,
            2130969505, 2130969806};
    public static final int[] w4 = {2130969434, 2130969437};
    public static final int[] x4 = {2130968633, 2130968909, 2130969199, 2130969373, 2130969413, 2130969567};
    public static final int[] y4 = {2130968926, 2130969200};
    /**
     * Three numbers one apart, 2130969672 to 2130969674.
     */
    public static final int[] z4 = {2130969672, 2130969673, 2130969674};
    public static final int[] A4 = {16843093, 16843097, 16843173, 2130969299, 2130969549};
    public static final int[] G4 = {2130968655, 2130968979, 2130969154, 2130969155, 2130969161, 2130969162, 2130969166, 2130969167,
            2130969168, 2130969180, 2130969181, 2130969182, 2130969195, 2130969356};
    public static final int[] V4 = {2130969101, 2130969164, 2130969358, 2130969445, 2130969451};
    /**
     * Holds 35 values: four below two billion, then 31 larger ones in rising order.
     */
    public static final int[] W4 = {16842931, 16842964, 16842973, 16843039, 2130968686, 2130968949, 2130968950, 2130968968,
            2130968979, 2130969101, 2130969155, 2130969158, 2130969160, 2130969161, 2130969162, 2130969163,
            2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175,
            2130969179, 2130969182, 2130969183, 2130969356, 2130969549, 2130969557, 2130969618, 2130969619,
            2130969620, 2130969621, 2130969788};
    public static final int[] E5 = {2130968799, 2130969671};
    /**
     * Nineteen values, including the unbroken run 2130969590 to 2130969594 at indices 11 to 15.
     */
    public static final int[] F5 = {2130968638, 2130968954, 2130968955, 2130968956, 2130969276, 2130969345, 2130969353, 2130969418,
            2130969427, 2130969439, 2130969526, 2130969590, 2130969591, 2130969592, 2130969593, 2130969594,
            2130969789, 2130969790, 2130969791};
    /**
     * Three values. 16843126 also occurs in s6, at index 0 here but at index 1 there.
     */
    public static final int[] G5 = {16843126, 16843465, 2130969442};
    public static final int[] H5 = {2130969603};
    public static final int[] I5 = {16842972, 16843551, 2130969241, 2130969413, 2130969828};
    public static final int[] J5 = {2130969331};
    public static final int[] L5 = {2130969364, 2130969820};
    public static final int[] M5 = {2130969444, 2130969450};
    public static final int[] N5 = {16842948, 16842987, 16842993, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038,
            2130969201, 2130969524, 2130969585, 2130969596};
    public static final int[] O5 = {2130969148};
    public static final int[] Q5 = {2130968674};
    public static final int[] S5 = {16842970, 16843039, 16843296, 16843364, 2130968804, 2130968864, 2130968928, 2130969094,
            2130969129, 2130969198, 2130969506, 2130969507, 2130969537, 2130969538, 2130969622, 2130969631,
            2130969829};
    /**
     * Holds 2130968891 to 2130968901 except 2130968896. Indices 0 to 4 equal 2130968891 + k, and
     * from index 5 on each element equals 2130968892 + k.
     */
    public static final int[] T5 = {2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968897, 2130968898, 2130968899,
            2130968900, 2130968901};
    public static final int[] e6 = {2130968880, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130969549,
            2130969557, 2130969615, 2130969616};
    public static final int[] f6 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969099, 2130969100, 2130969191, 2130969193,
            2130969744, 2130969745, 2130969749, 2130969750, 2130969751, 2130969755, 2130969756, 2130969757,
            2130969761, 2130969793, 2130969794, 2130969795, 2130969800};
    public static final int[] g6 = {2130969582, 2130969583, 2130969584};
    public static final int[] h6 = {16843039, 2130968612, 2130968631, 2130968652, 2130968655, 2130968656, 2130968979, 2130969346,
            2130969549, 2130969557};
    public static final int[] s6 = {16842930, 16843126, 16843131, 16843362, 2130969484};
    public static final int[] t6 = {16842960, 2130968871};
    public static final int[] u6 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] v6 = {16843161};
    public static final int[] w6 = {2130968929};
    public static final int[] x6 = {16843044, 16843045, 16843074, 2130969569, 2130969589, 2130969635, 2130969636, 2130969640,
            2130969752, 2130969753, 2130969754, 2130969792, 2130969802, 2130969803};
    public static final int[] y6 = {2130969818};
    public static final int[] A6 = {16842754, 16842994, 16843087};
    /**
     * Holds 26 values from 2130969643 to 2130969670, leaving out 2130969665 and 2130969667.
     * Indices 0 to 21 equal 2130969643 + k, index 22 is 2130969666, and indices 23 to 25 hold
     * 2130969668 to 2130969670.
     */
    public static final int[] B6 = {2130969643, 2130969644, 2130969645, 2130969646, 2130969647, 2130969648, 2130969649, 2130969650,
            2130969651, 2130969652, 2130969653, 2130969654, 2130969655, 2130969656, 2130969657, 2130969658,
            2130969659, 2130969660, 2130969661, 2130969662, 2130969663, 2130969664, 2130969666, 2130969668,
            2130969669, 2130969670};
    /**
     * Sixteen values: twelve below two billion, then four that also appear near the end of C.
     */
    public static final int[] C6 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969077, 2130969086, 2130969675, 2130969732};
    public static final int[] Q6 = {2130969727};
    /**
     * A long array that opens with seven values below two billion. Like several others, it has
     * 2130969549 and 2130969557 adjacent near its end.
     */
    public static final int[] S6 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968691, 2130968692,
            2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700,
            2130968701, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968987,
            2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968999, 2130969000, 2130969001,
            2130969002, 2130969003, 2130969005, 2130969006, 2130969009, 2130969103, 2130969104, 2130969105,
            2130969106, 2130969111, 2130969112, 2130969113, 2130969114, 2130969455, 2130969456, 2130969457,
            2130969458, 2130969459, 2130969474, 2130969475, 2130969476, 2130969496, 2130969497, 2130969498,
            2130969549, 2130969557, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602, 2130969628,
            2130969629, 2130969630};
    public static final int[] g8 = {16842804, 2130968993, 2130968994};
    /**
     * Holds 30 values: two below two billion, then 28 larger ones. Indices 5 to 10 hold 2130968874
     * to 2130968879, which a holds at indices 3 to 8.
     */
    public static final int[] k8 = {16842927, 16843072, 2130968709, 2130968812, 2130968813, 2130968874, 2130968875, 2130968876,
            2130968877, 2130968878, 2130968879, 2130969295, 2130969297, 2130969347, 2130969356, 2130969420,
            2130969421, 2130969484, 2130969623, 2130969625, 2130969626, 2130969764, 2130969768, 2130969769,
            2130969770, 2130969771, 2130969772, 2130969773, 2130969775, 2130969776};
    public static final int[] l8 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968655};
    /**
     * Twelve values. The first eleven equal A2's elements at indices 1 to 11, and its last is
     * 2130969804.
     */
    public static final int[] m8 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969804};
    public static final int[] n8 = {16842960, 2130968645, 2130968867, 2130968868, 2130968973, 2130969200, 2130969410, 2130969460,
            2130969597, 2130969805, 2130969807};
    /**
     * Five values. It shares 2130968871 with t6, where it sits at index 1 rather than 0.
     */
    public static final int[] o8 = {2130968871, 2130969519, 2130969520, 2130969521, 2130969522};
    public static final int[] p8 = {16842752, 16842970, 2130969446, 2130969449, 2130969742};
    public static final int[] q8 = {16842964, 2130968655, 2130968656};
    /**
     * Holds the single value 16842948, which is also element 0 of G1, H1, J1, F2 and N5, and
     * G2[1].
     */
    public static final int[] r8 = {16842948};
    /**
     * Three values below two billion: 16842960 followed by 16842994 and 16842995.
     */
    public static final int[] s8 = {16842960, 16842994, 16842995};
}
