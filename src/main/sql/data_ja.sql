-- Sample conference data (Japanese). The ids are the same in data_ja.sql and data_en.sql;
-- only the texts differ. build-resources.sh loads it after schema.sql.
BEGIN;

-- days: 1..3 consecutive, 99 = e-poster pseudo-day
INSERT INTO mst_nittei VALUES (1, '3月25日（木）', '2027/3/25', '20270325');
INSERT INTO mst_nittei VALUES (2, '3月26日（金）', '2027/3/26', '20270326');
INSERT INTO mst_nittei VALUES (3, '3月27日（土）', '2027/3/27', '20270327');
INSERT INTO mst_nittei VALUES (99, 'E-ポスター（会期中公開）', '2027/3/25', '99999999');

-- rooms (room 5 holds only day-99 sessions, so the timetable hides it)
INSERT INTO mst_kaijo VALUES (1, '第1会場（メインホール）', '第1会場', 'place_1_ja.png');
INSERT INTO mst_kaijo VALUES (2, '第2会場（中ホール）', '第2会場', 'place_2_ja.png');
INSERT INTO mst_kaijo VALUES (3, '第3会場（会議室301）', '第3会場', 'place_3_ja.png');
INSERT INTO mst_kaijo VALUES (4, 'ポスター会場（展示ホールA）', 'ポスター', 'place_4_ja.png');
INSERT INTO mst_kaijo VALUES (5, 'E-ポスター閲覧コーナー', 'E-ポスター', 'place_99_ja.png');

-- session types (9 = poster)
INSERT INTO mst_keisiki VALUES (1, '特別講演', 'C0392B');
INSERT INTO mst_keisiki VALUES (2, 'シンポジウム', '2E86C1');
INSERT INTO mst_keisiki VALUES (3, '一般演題（口演）', '28B463');
INSERT INTO mst_keisiki VALUES (4, 'ランチョンセミナー', 'D68910');
INSERT INTO mst_keisiki VALUES (5, 'ワークショップ', '8E44AD');
INSERT INTO mst_keisiki VALUES (9, 'ポスター', '17A589');

-- fields (6 = none)
INSERT INTO mst_bunya VALUES (1, '母子保健');
INSERT INTO mst_bunya VALUES (2, '成人・高齢者保健');
INSERT INTO mst_bunya VALUES (3, '精神保健');
INSERT INTO mst_bunya VALUES (4, '感染症対策');
INSERT INTO mst_bunya VALUES (5, '健康危機管理');
INSERT INTO mst_bunya VALUES (6, '-');

-- societies: 1 lists 2 as member society; both passwords are in force (sys_settei.app_lock = 1)
INSERT INTO mst_gakkai VALUES (1, '日本地域公衆衛生ケア学会', 'jsphcs2027', '2', 0);
INSERT INTO mst_gakkai VALUES (2, '地域看護研究会', 'cnrg2027', '', 0);

-- session attributes
INSERT INTO mst_session_attribute_name VALUES (1, '専門職研修単位対象', 1);
INSERT INTO mst_session_attribute_name VALUES (2, '同時通訳あり', 2);
INSERT INTO mst_session_attribute_name VALUES (3, '若手研究者企画', 3);

-- sessions: 203 and 204 share one slot (day 2, room 2, 10:00-11:30), 106 and 107 (societies 1 and 2) another (day 1, room 3, 09:00-09:50); 102/301 Q&A, 201 tweet
INSERT INTO trn_session VALUES (101, 'SL1', '特別講演1 これからの地域保健', 1, 1, 1, 1, '10:00', '11:00', '', '<p>人口減少社会における地域保健の役割と、保健師活動の展望について講演いただきます。</p>', '', 1, 0, 1, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (102, 'S1', 'シンポジウム1 災害時の保健活動', 2, 1, 1, 1, '13:00', '15:00', '', '<p>災害発生時の保健師の初動と、平時からの備えについて議論します。</p>', '', 1, 0, 0, 0, 0, 1, '', '');
INSERT INTO trn_session VALUES (103, 'O1', '一般演題1 母子保健', 3, 1, 2, 1, '10:00', '11:30', '', '<p>母子保健に関する一般演題です。</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (104, 'O2', '一般演題2 成人・高齢者保健', 3, 1, 2, 2, '13:00', '14:30', '', '<p>成人・高齢者保健に関する一般演題です。</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (105, 'LS1', 'ランチョンセミナー1 地域で使うデジタルヘルス', 4, 1, 3, 1, '12:00', '12:50', 'サンプル製薬株式会社', '<p>お弁当をご用意しています。整理券は会場前で配布します。</p>', 'leaflet_105.png', 1, 0, 0, 0, 0, NULL, '', 'text_105.pdf');
INSERT INTO trn_session VALUES (106, 'O7', '一般演題7 地域看護教育', 3, 1, 3, 1, '09:00', '09:50', '', '<p>地域看護教育に関する一般演題です。</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (107, 'O8', '一般演題8 在宅療養支援', 3, 1, 3, 2, '09:00', '09:50', '', '<p>在宅療養支援に関する一般演題です（一般演題7と同じ時間帯・会場）。</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (201, 'SL2', '特別講演2 地域看護の研究と実践', 1, 2, 1, 2, '10:00', '11:00', '', '<p>地域看護研究の成果を実践につなげる方法を解説します。</p>', '', 1, 1, 1, 0, 0, 2, 'http://127.0.0.1:18080/smart_gakkai/tweet/201', '');
INSERT INTO trn_session VALUES (202, 'WS1', 'ワークショップ1 地域診断の進め方', 5, 2, 1, 1, '13:00', '15:00', '', '<p>グループワーク形式で地域診断の手法を学びます。</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (203, 'O3', '一般演題3 精神保健', 3, 2, 2, 1, '10:00', '11:30', '', '<p>精神保健に関する一般演題です。</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (204, 'O4', '一般演題4 感染症対策', 3, 2, 2, 1, '10:00', '11:30', '', '<p>感染症対策に関する一般演題です（一般演題3と同じ時間帯・会場）。</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (205, 'P1', 'ポスター発表1', 9, 2, 4, 1, '14:00', '15:00', '', '<p>ポスター前での討論時間です。</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (301, 'S2', 'シンポジウム2 地域包括ケアと看護', 2, 3, 1, 2, '10:00', '12:00', '', '<p>地域包括ケアにおける看護職の役割を議論します。</p>', '', 1, 0, 0, 0, 0, 1, '', '');
INSERT INTO trn_session VALUES (302, 'O5', '一般演題5 健康危機管理', 3, 3, 2, 1, '13:00', '14:00', '', '<p>健康危機管理に関する一般演題です。</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (303, 'O6', '一般演題6 母子・精神保健', 3, 3, 3, 2, '10:30', '11:30', '', '<p>母子保健と精神保健に関する一般演題です。</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (901, 'EP1', 'E-ポスター1 母子・成人保健', 9, 99, 5, 1, '10:00', '17:00', '', '<p>会期中いつでも閲覧できるE-ポスターです。</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (902, 'EP2', 'E-ポスター2 感染症・健康危機', 9, 99, 5, 1, '10:00', '17:00', '', '<p>会期中いつでも閲覧できるE-ポスターです。</p>', '', 1, 0, 0, 0, 0, NULL, '', '');

INSERT INTO trn_nitteihyo_session_name VALUES (203, '一般演題3・4（同時進行）');
INSERT INTO trn_nitteihyo_session_name VALUES (106, '一般演題7・8（同時進行）');

INSERT INTO trn_session_attribute VALUES (101, 1);
INSERT INTO trn_session_attribute VALUES (101, 2);
INSERT INTO trn_session_attribute VALUES (102, 1);
INSERT INTO trn_session_attribute VALUES (102, 3);
INSERT INTO trn_session_attribute VALUES (103, 1);
INSERT INTO trn_session_attribute VALUES (105, 1);
INSERT INTO trn_session_attribute VALUES (201, 1);
INSERT INTO trn_session_attribute VALUES (201, 2);
INSERT INTO trn_session_attribute VALUES (202, 1);
INSERT INTO trn_session_attribute VALUES (202, 3);
INSERT INTO trn_session_attribute VALUES (203, 1);
INSERT INTO trn_session_attribute VALUES (205, 3);
INSERT INTO trn_session_attribute VALUES (301, 1);
INSERT INTO trn_session_attribute VALUES (303, 3);
INSERT INTO trn_session_attribute VALUES (901, 3);

-- chairs
INSERT INTO trn_sikai VALUES (101, 1, '鈴木 一郎', 'すずき いちろう', 'す', '', '1');
INSERT INTO trn_sikai VALUES (102, 1, '加藤 誠', 'かとう まこと', 'か', '座長', '1');
INSERT INTO trn_sikai VALUES (102, 2, '木村 さやか', 'きむら さやか', 'き', '座長', '2');
INSERT INTO trn_sikai VALUES (103, 1, '松本 恵', 'まつもと めぐみ', 'ま', '座長', '1');
INSERT INTO trn_sikai VALUES (104, 1, '林 浩二', 'はやし こうじ', 'は', '座長', '1');
INSERT INTO trn_sikai VALUES (105, 1, '加藤 誠', 'かとう まこと', 'か', '座長', '1');
INSERT INTO trn_sikai VALUES (106, 1, '井上 拓也', 'いのうえ たくや', 'い', '座長', '1');
INSERT INTO trn_sikai VALUES (107, 1, '岡田 理恵', 'おかだ りえ', 'お', '座長', '1');
INSERT INTO trn_sikai VALUES (201, 1, '吉田 亜紀', 'よしだ あき', 'よ', '座長', '1');
INSERT INTO trn_sikai VALUES (202, 1, '伊藤 由美', 'いとう ゆみ', 'い', 'ファシリテーター', '1');
INSERT INTO trn_sikai VALUES (202, 2, '中村 大輔', 'なかむら だいすけ', 'な', 'ファシリテーター', '2');
INSERT INTO trn_sikai VALUES (203, 1, '清水 明日香', 'しみず あすか', 'し', '座長', '1');
INSERT INTO trn_sikai VALUES (204, 1, '森 隆之', 'もり たかゆき', 'も', '座長', '1');
INSERT INTO trn_sikai VALUES (205, 1, '小林 直子', 'こばやし なおこ', 'こ', '座長', '1');
INSERT INTO trn_sikai VALUES (301, 1, '山田 花子', 'やまだ はなこ', 'や', '座長', '1');
INSERT INTO trn_sikai VALUES (302, 1, '加藤 誠', 'かとう まこと', 'か', '座長', '1');
INSERT INTO trn_sikai VALUES (303, 1, '林 浩二', 'はやし こうじ', 'は', '座長', '1');
INSERT INTO trn_sikai VALUES (901, 1, '松本 恵', 'まつもと めぐみ', 'ま', '座長', '1');
INSERT INTO trn_sikai VALUES (902, 1, '小林 直子', 'こばやし なおこ', 'こ', '座長', '1');
INSERT INTO trn_sikai_shozoku VALUES (101, 1, '国立地域保健研究所');
INSERT INTO trn_sikai_shozoku VALUES (102, 1, 'みなと市保健所');
INSERT INTO trn_sikai_shozoku VALUES (102, 2, '北山県立保健福祉大学');
INSERT INTO trn_sikai_shozoku VALUES (103, 1, 'サンプル大学 看護学部');
INSERT INTO trn_sikai_shozoku VALUES (104, 1, '北山県立保健福祉大学');
INSERT INTO trn_sikai_shozoku VALUES (105, 1, 'みなと市保健所');
INSERT INTO trn_sikai_shozoku VALUES (106, 1, 'サンプル大学 看護学部');
INSERT INTO trn_sikai_shozoku VALUES (107, 1, 'さくら訪問看護ステーション');
INSERT INTO trn_sikai_shozoku VALUES (201, 1, 'さくら訪問看護ステーション');
INSERT INTO trn_sikai_shozoku VALUES (202, 1, '北山県立保健福祉大学');
INSERT INTO trn_sikai_shozoku VALUES (202, 2, '東西医療センター');
INSERT INTO trn_sikai_shozoku VALUES (203, 1, 'みなと市保健所');
INSERT INTO trn_sikai_shozoku VALUES (204, 1, '国立地域保健研究所');
INSERT INTO trn_sikai_shozoku VALUES (205, 1, 'みなと市保健所');
INSERT INTO trn_sikai_shozoku VALUES (301, 1, 'サンプル大学 看護学部');
INSERT INTO trn_sikai_shozoku VALUES (302, 1, 'みなと市保健所');
INSERT INTO trn_sikai_shozoku VALUES (303, 1, '北山県立保健福祉大学');
INSERT INTO trn_sikai_shozoku VALUES (901, 1, 'サンプル大学 看護学部');
INSERT INTO trn_sikai_shozoku VALUES (902, 1, 'みなと市保健所');

-- presentations, authors, affiliations
INSERT INTO trn_endai VALUES (1011, 101, 6, 'SL1', 'これからの地域保健 ―人口減少社会の保健活動―', '【目的】人口減少下の地域保健の課題を整理する。<br>【方法】全国の保健所活動報告を分析した。<br>【結果】人材確保と連携が主要課題であった。<br>【結論】地域連携の再設計が必要である。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1021, 102, 5, 'S1-1', '避難所における感染症対策の実際', '【目的】避難所での感染症対策の実態を明らかにする。<br>【方法】過去5年間の活動記録を調査した。<br>【結果】手指衛生の徹底が有効であった。<br>【結論】平時の訓練が重要である。', 1, 'fig_1021.png', 'chart_1021.png', 0, '', '', '');
INSERT INTO trn_endai VALUES (1022, 102, 5, 'S1-2', '災害時要配慮者の把握と支援', '【目的】要配慮者名簿の活用状況を調べる。<br>【方法】市町村への質問紙調査を行った。<br>【結果】名簿の更新が課題であった。<br>【結論】定期的な更新体制が必要である。', 1, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1023, 102, 5, 'S1-3', '保健所と医療機関の連携訓練', '【目的】連携訓練の効果を評価する。<br>【方法】訓練前後で参加者調査を行った。<br>【結果】役割理解が向上した。<br>【結論】継続的な訓練が有効である。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1031, 103, 1, 'O1-1', '乳幼児健診未受診児への家庭訪問の効果', '【目的】未受診児への家庭訪問の効果を検証する。<br>【方法】訪問群と非訪問群を比較した。<br>【結果】訪問群で受診率が上昇した。<br>【結論】家庭訪問は有効である。', 1, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1032, 103, 1, 'O1-2', '産後うつのスクリーニング体制の構築', '【目的】産後うつスクリーニングの体制を構築する。<br>【方法】EPDSを用いた全数調査を行った。<br>【結果】高得点者の早期支援につながった。<br>【結論】体制の定着が課題である。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1041, 104, 2, 'O2-1', '特定保健指導の継続要因', '【目的】保健指導の継続要因を明らかにする。<br>【方法】参加者への面接調査を行った。<br>【結果】目標設定の共有が要因であった。<br>【結論】目標共有を重視すべきである。', 1, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1042, 104, 2, 'O2-2', '地域サロン参加とフレイル予防', '【目的】サロン参加とフレイルの関連を検討する。<br>【方法】高齢者2,000人を追跡した。<br>【結果】参加者でフレイル発生が少なかった。<br>【結論】通いの場の拡充が望まれる。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1051, 105, 6, 'LS1', '地域保健で使うデジタルヘルスの基本', '【目的】デジタルヘルスの活用例を紹介する。<br>【方法】自治体の導入事例を収集した。<br>【結果】記録の効率化が得られた。<br>【結論】人材育成が鍵である。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1061, 106, 2, 'O7-1', '看護学生の地域実習の評価', '【目的】地域実習の学習効果を評価する。<br>【方法】実習前後で自己評価を比較した。<br>【結果】地域アセスメント能力が向上した。<br>【結論】実習の継続が望まれる。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1071, 107, 2, 'O8-1', '在宅療養者の家族介護負担', '【目的】家族の介護負担を明らかにする。<br>【方法】介護者100名に調査した。<br>【結果】夜間の介護が負担と関連した。<br>【結論】夜間の支援が必要である。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1211, 201, 6, 'SL2', '研究を実践へ ―地域看護のこれから―', '【目的】研究成果の実装の課題を整理する。<br>【方法】文献レビューを行った。<br>【結果】現場との協働が鍵であった。<br>【結論】協働の仕組みを作る必要がある。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1221, 202, 2, 'WS1-1', '既存統計を使った地域診断', '【目的】既存統計の活用法を示す。<br>【方法】公開統計を組み合わせた。<br>【結果】地域の健康課題が可視化された。<br>【結論】既存統計は有用である。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1222, 202, 3, 'WS1-2', '住民インタビューによる地域診断', '【目的】住民の声を地域診断に生かす。<br>【方法】住民20名に面接した。<br>【結果】統計に表れない課題が見えた。<br>【結論】質的情報の併用が望ましい。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1231, 203, 3, 'O3-1', 'ひきこもり支援における多職種連携', '【目的】多職種連携の実態を明らかにする。<br>【方法】事例検討記録を分析した。<br>【結果】定例会議が連携を促した。<br>【結論】会議体の整備が有効である。', 1, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1241, 204, 4, 'O4-1', '結核患者の服薬支援の評価', '【目的】服薬支援の効果を評価する。<br>【方法】治療成功率を比較した。<br>【結果】支援群で成功率が高かった。<br>【結論】服薬支援は有効である。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1251, 205, 1, 'P-01', '妊婦の食生活と体重増加', '【目的】妊婦の食生活を調べる。<br>【方法】妊婦100名に調査した。<br>【結果】朝食欠食が体重増加と関連した。<br>【結論】食生活支援が必要である。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1252, 205, 2, 'P-02', '高齢者の運動習慣と転倒', '【目的】運動習慣と転倒の関連を調べる。<br>【方法】高齢者500名を調査した。<br>【結果】運動習慣のある者で転倒が少なかった。<br>【結論】運動の推奨が望まれる。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1253, 205, 4, 'P-03', '学校における手洗い教育', '【目的】手洗い教育の効果を調べる。<br>【方法】小学校3校で介入した。<br>【結果】欠席率が減少した。<br>【結論】手洗い教育は有効である。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1311, 301, 2, 'S2-1', '訪問看護と地域包括支援センターの連携', '【目的】連携の実態を調べる。<br>【方法】訪問看護ステーションに調査した。<br>【結果】情報共有の仕組みが有効であった。<br>【結論】共通様式の導入が望ましい。', 1, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1312, 301, 3, 'S2-2', '認知症の人を支える地域づくり', '【目的】地域づくりの実践を報告する。<br>【方法】3地区の活動を比較した。<br>【結果】住民主体の活動が広がった。<br>【結論】住民との協働が鍵である。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1321, 302, 5, 'O5-1', '熱中症予防の情報発信', '【目的】情報発信の効果を調べる。<br>【方法】SNS発信と救急搬送数を比較した。<br>【結果】発信後に搬送数が減少した。<br>【結論】早期の情報発信が重要である。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1322, 302, 4, 'O5-2', '集団食中毒発生時の初動対応', '【目的】初動対応を検証する。<br>【方法】対応記録を時系列で分析した。<br>【結果】連絡体制の遅れが見られた。<br>【結論】連絡網の見直しが必要である。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1331, 303, 1, 'O6-1', '父親の育児参加と母親の育児不安', '【目的】父親の育児参加の影響を調べる。<br>【方法】両親300組に調査した。<br>【結果】参加が多いほど不安が低かった。<br>【結論】父親支援が重要である。', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1332, 303, 3, 'O6-2', '若者の自殺予防ゲートキーパー研修', '【目的】研修の効果を評価する。<br>【方法】研修前後で知識を比較した。<br>【結果】知識と自信が向上した。<br>【結論】研修の普及が望まれる。', 1, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1911, 901, 1, 'EP-01', 'SNSを活用した育児相談', '【目的】SNS相談の利用状況を調べる。<br>【方法】相談記録を分析した。<br>【結果】夜間の相談が多かった。<br>【結論】夜間体制の整備が必要である。', 1, '', '', 1, 'http://127.0.0.1:18080/eposter/EP-01.html?no=EP-01', 'http://127.0.0.1:18080/eposter/EP-01_thumb.png?no=EP-01', '');
INSERT INTO trn_endai VALUES (1912, 901, 2, 'EP-02', '職域における減塩の取り組み', '【目的】職域での減塩介入を評価する。<br>【方法】社員食堂で介入した。<br>【結果】尿中塩分が減少した。<br>【結論】職域での介入は有効である。', 0, '', '', 1, 'http://127.0.0.1:18080/eposter/EP-02.html?no=EP-02', 'http://127.0.0.1:18080/eposter/EP-02_thumb.png?no=EP-02', '');
INSERT INTO trn_endai VALUES (1921, 902, 4, 'EP-03', '高齢者施設のインフルエンザ対策', '【目的】施設の対策を調べる。<br>【方法】20施設に調査した。<br>【結果】ワクチン接種率が高い施設で流行が少なかった。<br>【結論】接種の推進が重要である。', 0, '', '', 1, 'http://127.0.0.1:18080/eposter/EP-03.html?no=EP-03', 'http://127.0.0.1:18080/eposter/EP-03_thumb.png?no=EP-03', '');
INSERT INTO trn_endai VALUES (1922, 902, 5, 'EP-04', '豪雨災害後の健康調査', '【目的】被災後の健康状態を調べる。<br>【方法】被災住民に質問紙調査を行った。<br>【結果】睡眠障害が多かった。<br>【結論】長期的な支援が必要である。', 0, '', '', 1, 'http://127.0.0.1:18080/eposter/EP-04.html?no=EP-04', 'http://127.0.0.1:18080/eposter/EP-04_thumb.png?no=EP-04', '');
INSERT INTO trn_chosha VALUES (1011, 1, '山田 花子', 'やまだ はなこ', 'や', '演者', '1');
INSERT INTO trn_chosha VALUES (1021, 1, '田中 美咲', 'たなか みさき', 'た', '', '1');
INSERT INTO trn_chosha VALUES (1021, 2, '佐藤 健', 'さとう けん', 'さ', '', '1,2');
INSERT INTO trn_chosha VALUES (1022, 1, '伊藤 由美', 'いとう ゆみ', 'い', '', '1');
INSERT INTO trn_chosha VALUES (1022, 2, '渡辺 翔太', 'わたなべ しょうた', 'わ', '', '1');
INSERT INTO trn_chosha VALUES (1023, 1, '中村 大輔', 'なかむら だいすけ', 'な', '', '1');
INSERT INTO trn_chosha VALUES (1023, 2, '小林 直子', 'こばやし なおこ', 'こ', '', '2');
INSERT INTO trn_chosha VALUES (1031, 1, '吉田 亜紀', 'よしだ あき', 'よ', '', '1,2');
INSERT INTO trn_chosha VALUES (1031, 2, '井上 拓也', 'いのうえ たくや', 'い', '', '2');
INSERT INTO trn_chosha VALUES (1032, 1, '清水 明日香', 'しみず あすか', 'し', '', '1');
INSERT INTO trn_chosha VALUES (1032, 2, '岡田 理恵', 'おかだ りえ', 'お', '', '1');
INSERT INTO trn_chosha VALUES (1041, 1, '森 隆之', 'もり たかゆき', 'も', '', '1');
INSERT INTO trn_chosha VALUES (1041, 2, '石川 学', 'いしかわ まなぶ', 'い', '', '1,2');
INSERT INTO trn_chosha VALUES (1042, 1, '岡田 理恵', 'おかだ りえ', 'お', '', '1');
INSERT INTO trn_chosha VALUES (1051, 1, '佐藤 健', 'さとう けん', 'さ', '演者', '1');
INSERT INTO trn_chosha VALUES (1061, 1, '石川 学', 'いしかわ まなぶ', 'い', '', '1');
INSERT INTO trn_chosha VALUES (1071, 1, '渡辺 翔太', 'わたなべ しょうた', 'わ', '', '1');
INSERT INTO trn_chosha VALUES (1211, 1, '木村 さやか', 'きむら さやか', 'き', '演者', '1');
INSERT INTO trn_chosha VALUES (1221, 1, '渡辺 翔太', 'わたなべ しょうた', 'わ', '', '1');
INSERT INTO trn_chosha VALUES (1222, 1, '松本 恵', 'まつもと めぐみ', 'ま', '', '1');
INSERT INTO trn_chosha VALUES (1231, 1, '林 浩二', 'はやし こうじ', 'は', '', '1');
INSERT INTO trn_chosha VALUES (1231, 2, '田中 美咲', 'たなか みさき', 'た', '', '2');
INSERT INTO trn_chosha VALUES (1241, 1, '井上 拓也', 'いのうえ たくや', 'い', '', '1');
INSERT INTO trn_chosha VALUES (1251, 1, '岡田 理恵', 'おかだ りえ', 'お', '', '1');
INSERT INTO trn_chosha VALUES (1252, 1, '石川 学', 'いしかわ まなぶ', 'い', '', '1');
INSERT INTO trn_chosha VALUES (1253, 1, '佐藤 健', 'さとう けん', 'さ', '', '1');
INSERT INTO trn_chosha VALUES (1311, 1, '吉田 亜紀', 'よしだ あき', 'よ', '', '1');
INSERT INTO trn_chosha VALUES (1311, 2, '木村 さやか', 'きむら さやか', 'き', '', '2');
INSERT INTO trn_chosha VALUES (1312, 1, '渡辺 翔太', 'わたなべ しょうた', 'わ', '', '1');
INSERT INTO trn_chosha VALUES (1321, 1, '中村 大輔', 'なかむら だいすけ', 'な', '', '1');
INSERT INTO trn_chosha VALUES (1322, 1, '田中 美咲', 'たなか みさき', 'た', '', '1');
INSERT INTO trn_chosha VALUES (1331, 1, '井上 拓也', 'いのうえ たくや', 'い', '', '1');
INSERT INTO trn_chosha VALUES (1332, 1, '清水 明日香', 'しみず あすか', 'し', '', '1');
INSERT INTO trn_chosha VALUES (1332, 2, '森 隆之', 'もり たかゆき', 'も', '', '2');
INSERT INTO trn_chosha VALUES (1911, 1, '吉田 亜紀', 'よしだ あき', 'よ', '', '1');
INSERT INTO trn_chosha VALUES (1911, 2, '岡田 理恵', 'おかだ りえ', 'お', '', '2');
INSERT INTO trn_chosha VALUES (1912, 1, '石川 学', 'いしかわ まなぶ', 'い', '', '1');
INSERT INTO trn_chosha VALUES (1921, 1, '佐藤 健', 'さとう けん', 'さ', '', '1');
INSERT INTO trn_chosha VALUES (1922, 1, '田中 美咲', 'たなか みさき', 'た', '', '1');
INSERT INTO trn_chosha_shozoku VALUES (1011, 1, 'サンプル大学 看護学部');
INSERT INTO trn_chosha_shozoku VALUES (1021, 1, 'みなと市保健所');
INSERT INTO trn_chosha_shozoku VALUES (1021, 2, '国立地域保健研究所');
INSERT INTO trn_chosha_shozoku VALUES (1022, 1, '北山県立保健福祉大学');
INSERT INTO trn_chosha_shozoku VALUES (1023, 1, '東西医療センター');
INSERT INTO trn_chosha_shozoku VALUES (1023, 2, 'みなと市保健所');
INSERT INTO trn_chosha_shozoku VALUES (1031, 1, 'さくら訪問看護ステーション');
INSERT INTO trn_chosha_shozoku VALUES (1031, 2, 'サンプル大学 看護学部');
INSERT INTO trn_chosha_shozoku VALUES (1032, 1, 'みなと市保健所');
INSERT INTO trn_chosha_shozoku VALUES (1041, 1, '国立地域保健研究所');
INSERT INTO trn_chosha_shozoku VALUES (1041, 2, '東西医療センター');
INSERT INTO trn_chosha_shozoku VALUES (1042, 1, '北山県立保健福祉大学');
INSERT INTO trn_chosha_shozoku VALUES (1051, 1, 'サンプル製薬株式会社');
INSERT INTO trn_chosha_shozoku VALUES (1061, 1, 'サンプル大学 看護学部');
INSERT INTO trn_chosha_shozoku VALUES (1071, 1, '東西医療センター');
INSERT INTO trn_chosha_shozoku VALUES (1211, 1, '北山県立保健福祉大学');
INSERT INTO trn_chosha_shozoku VALUES (1221, 1, '北山県立保健福祉大学');
INSERT INTO trn_chosha_shozoku VALUES (1222, 1, 'サンプル大学 看護学部');
INSERT INTO trn_chosha_shozoku VALUES (1231, 1, '北山県立保健福祉大学');
INSERT INTO trn_chosha_shozoku VALUES (1231, 2, 'みなと市保健所');
INSERT INTO trn_chosha_shozoku VALUES (1241, 1, '国立地域保健研究所');
INSERT INTO trn_chosha_shozoku VALUES (1251, 1, 'みなと市保健所');
INSERT INTO trn_chosha_shozoku VALUES (1252, 1, '東西医療センター');
INSERT INTO trn_chosha_shozoku VALUES (1253, 1, 'サンプル大学 看護学部');
INSERT INTO trn_chosha_shozoku VALUES (1311, 1, 'さくら訪問看護ステーション');
INSERT INTO trn_chosha_shozoku VALUES (1311, 2, '北山県立保健福祉大学');
INSERT INTO trn_chosha_shozoku VALUES (1312, 1, '北山県立保健福祉大学');
INSERT INTO trn_chosha_shozoku VALUES (1321, 1, '東西医療センター');
INSERT INTO trn_chosha_shozoku VALUES (1322, 1, 'みなと市保健所');
INSERT INTO trn_chosha_shozoku VALUES (1331, 1, 'サンプル大学 看護学部');
INSERT INTO trn_chosha_shozoku VALUES (1332, 1, 'みなと市保健所');
INSERT INTO trn_chosha_shozoku VALUES (1332, 2, '国立地域保健研究所');
INSERT INTO trn_chosha_shozoku VALUES (1911, 1, 'さくら訪問看護ステーション');
INSERT INTO trn_chosha_shozoku VALUES (1911, 2, 'みなと市保健所');
INSERT INTO trn_chosha_shozoku VALUES (1912, 1, '東西医療センター');
INSERT INTO trn_chosha_shozoku VALUES (1921, 1, '国立地域保健研究所');
INSERT INTO trn_chosha_shozoku VALUES (1922, 1, 'みなと市保健所');

-- area guide: 1..3 venues (category 0), categories 1 hotel, 2 train, 3 restaurant, 4 convenience, 5 bank, 6 must-see
INSERT INTO trn_sisetu VALUES (1, 'サンプル国際会議場 本館', 0, 35.455, 139.638, 0, '神奈川県横浜市西区みなとみらい1-1-1', '045-000-0001', 'http://127.0.0.1:18080/facility/sisetu_1.png', 'http://127.0.0.1:18080/facility/venue.html');
INSERT INTO trn_sisetu VALUES (2, 'サンプル国際会議場 別館', 0, 35.456, 139.639, 0, '神奈川県横浜市西区みなとみらい1-1-2', '045-000-0002', '', 'http://127.0.0.1:18080/facility/venue.html');
INSERT INTO trn_sisetu VALUES (3, '展示ホール', 0, 35.4545, 139.637, 0, '神奈川県横浜市西区みなとみらい1-1-3', '045-000-0003', '', 'http://127.0.0.1:18080/facility/venue.html');
INSERT INTO trn_sisetu VALUES (4, 'ホテルサンプル横浜', 1, 35.4575, 139.633, 0, '神奈川県横浜市西区みなとみらい2-2-1', '045-000-0004', 'http://127.0.0.1:18080/facility/sisetu_4.png', '');
INSERT INTO trn_sisetu VALUES (5, 'みなとみらい駅', 2, 35.4577, 139.6324, 0, '神奈川県横浜市西区みなとみらい3-5', '', '', '');
INSERT INTO trn_sisetu VALUES (6, '和食処 さくら', 3, 35.4568, 139.6355, 0, '神奈川県横浜市西区みなとみらい2-3-1', '045-000-0006', '', '');
INSERT INTO trn_sisetu VALUES (7, 'カフェ ハーバー', 3, 35.4548, 139.6395, 0, '神奈川県横浜市西区みなとみらい1-2-5', '045-000-0007', '', '');
INSERT INTO trn_sisetu VALUES (8, 'コンビニエンスストア みなと店', 4, 35.4558, 139.6362, 0, '神奈川県横浜市西区みなとみらい2-1-1', '', '', '');
INSERT INTO trn_sisetu VALUES (9, 'サンプル銀行 ATM', 5, 35.4571, 139.6341, 0, '神奈川県横浜市西区みなとみらい2-2-5', '', '', '');
INSERT INTO trn_sisetu VALUES (10, '臨港パーク', 6, 35.459, 139.639, 0, '神奈川県横浜市西区みなとみらい1-1', '', '', '');
INSERT INTO mst_rest_category_name VALUES (1, '和食');
INSERT INTO mst_rest_category_name VALUES (2, '洋食');
INSERT INTO mst_rest_category_name VALUES (3, 'カフェ');
INSERT INTO trn_rest_category VALUES (6, 1, 1);
INSERT INTO trn_rest_category VALUES (7, 3, 1);
INSERT INTO trn_rest_category VALUES (7, 2, 2);

-- home: banners and pop-up ads (images in assets/img)
INSERT INTO trn_banner VALUES (1, 'banner1_ja.png', 'http://127.0.0.1:18080/sponsor/banner1.html', 5);
INSERT INTO trn_banner VALUES (2, 'banner2_ja.png', 'http://127.0.0.1:18080/sponsor/banner2.html', 5);
INSERT INTO trn_koukoku VALUES (1, 'koukoku1_ja.png', 'http://127.0.0.1:18080/sponsor/koukoku1.html', 1);
INSERT INTO trn_koukoku VALUES (2, 'koukoku2_ja.png', 'http://127.0.0.1:18080/sponsor/koukoku2.html', 2);

-- beacons: major 1 = room, 2 = exhibitor
INSERT INTO mst_beacon VALUES (1, 1, 1);
INSERT INTO mst_beacon VALUES (1, 2, 2);
INSERT INTO mst_beacon VALUES (2, 1, 1);
INSERT INTO mst_beacon VALUES (2, 2, 3);

-- exhibitors
INSERT INTO trn_exhibitor VALUES (1, 'サンプル医療機器株式会社', 'サンプルイリョウキキ', 'http://127.0.0.1:18080/exhibitor/logo_1.png', 'http://127.0.0.1:18080/exhibitor/1.html', 'A', '01', '家庭用血圧計と見守り機器を展示します。', '東京都千代田区サンプル町1-1', '03-0000-1001', '03-0000-1002', '営業部 青木', 'info@example.com', '');
INSERT INTO trn_exhibitor VALUES (2, '地域保健出版', 'チイキホケンシュッパン', 'http://127.0.0.1:18080/exhibitor/logo_2.png', 'http://127.0.0.1:18080/exhibitor/2.html', 'A', '02', '保健師向けの専門書・雑誌を販売します。', '東京都文京区サンプル2-2', '03-0000-2001', '03-0000-2002', '編集部 上田', 'books@example.com', '');
INSERT INTO trn_exhibitor VALUES (3, 'ヘルスデータシステムズ', 'ヘルスデータシステムズ', 'http://127.0.0.1:18080/exhibitor/logo_3.png', 'http://127.0.0.1:18080/exhibitor/3.html', 'B', '01', '保健指導記録システムのデモを行います。', '大阪府大阪市北区サンプル3-3', '06-0000-3001', '', '開発部 江藤', 'demo@example.com', '');
INSERT INTO trn_exhibitor VALUES (4, 'サンプル製薬株式会社', 'サンプルセイヤク', 'http://127.0.0.1:18080/exhibitor/logo_4.png', 'http://127.0.0.1:18080/exhibitor/4.html', 'B', '02', 'ワクチン情報と啓発資材を紹介します。', '東京都中央区サンプル4-4', '03-0000-4001', '03-0000-4002', '学術部 小野', 'pharma@example.com', 'LS1');
INSERT INTO mst_exhibitor_category VALUES (1, '医療機器', 1);
INSERT INTO mst_exhibitor_category VALUES (2, '出版', 2);
INSERT INTO mst_exhibitor_category VALUES (3, 'ソフトウェア・サービス', 3);
INSERT INTO trn_exhibitor_category VALUES (1, 1, 1);
INSERT INTO trn_exhibitor_category VALUES (2, 1, 2);
INSERT INTO trn_exhibitor_category VALUES (3, 1, 3);
INSERT INTO trn_exhibitor_category VALUES (3, 2, 1);
INSERT INTO trn_exhibitor_category VALUES (4, 1, 1);

-- tap zones: venue drawings (zumen 0..99, pk < 1000), exhibition hall (zumen 100, pk 1001..)
INSERT INTO mst_kaijo_zahyo VALUES (1, 1, 0, 40, 40, 300, 200);
INSERT INTO mst_kaijo_zahyo VALUES (2, 2, 0, 340, 40, 600, 200);
INSERT INTO mst_kaijo_zahyo VALUES (3, 3, 0, 40, 260, 300, 420);
INSERT INTO mst_kaijo_zahyo VALUES (4, 5, 0, 340, 260, 600, 420);
INSERT INTO mst_kaijo_zahyo VALUES (5, 99, 0, 40, 430, 600, 470);
INSERT INTO mst_kaijo_zahyo VALUES (11, 1, 1, 60, 80, 580, 400);
INSERT INTO mst_kaijo_zahyo VALUES (12, 2, 2, 60, 80, 580, 400);
INSERT INTO mst_kaijo_zahyo VALUES (13, 3, 3, 60, 80, 580, 400);
INSERT INTO mst_kaijo_zahyo VALUES (14, 4, 4, 60, 80, 580, 400);
INSERT INTO mst_kaijo_zahyo VALUES (15, 101, 5, 60, 80, 580, 400);
INSERT INTO mst_kaijo_zahyo VALUES (16, 5, 99, 60, 80, 580, 400);
INSERT INTO mst_kaijo_zahyo VALUES (1001, 1, 100, 50, 50, 250, 200);
INSERT INTO mst_kaijo_zahyo VALUES (1002, 2, 100, 300, 50, 500, 200);
INSERT INTO mst_kaijo_zahyo VALUES (1003, 3, 100, 50, 300, 250, 450);
INSERT INTO mst_kaijo_zahyo VALUES (1004, 4, 100, 300, 300, 500, 450);
INSERT INTO mst_pin_zahyo VALUES (1001, 2, 1, 150, 125);
INSERT INTO mst_pin_zahyo VALUES (1002, 2, 2, 400, 125);
INSERT INTO mst_pin_zahyo VALUES (1003, 2, 3, 150, 375);
INSERT INTO mst_pin_zahyo VALUES (1004, 2, 4, 400, 375);

-- settings row of Android; every URL points at the conference server replacement (stubs/conferenceserver)
INSERT INTO sys_settei (pk_sys_settei, font_size, app_lock, password_message, password_entered, leaflet_url, cal_renkei, cal_name, whatsnew_file_url, web_userid, post_url, autosync, data_version, luncheon_url, luncheon_loginid, instruction_url, data_url, chart_url, max_bookmark, e_poster_password, e_poster_password_entered, e_poster_loginid, koukoku_display_date, download_password, download_password_entered, download_loginid, exhibitor_cms_update, exhibitor_map_update, koukoku_interval, koukoku_display_order, luncheon_agree, e_poster_agree, download_agree, device_id, evaluation_send_url, device_registration_url, weather_url, beacon_uuid, beacon_update_interval) VALUES (3, 14, 1, '{GAKKAI_NAME}の参加者用パスワードを入力してください。', 0, 'http://127.0.0.1:18080/leaflet/', 0, '', 'http://127.0.0.1:18080/upload/news_ja.tsv', '', 'http://127.0.0.1:18080/smart_gakkai/', 0, 1, 'http://127.0.0.1:18080/luncheon/', '', 'http://127.0.0.1:18080/instruction/', 'http://127.0.0.1:18080/iphone_update/ja/', 'http://127.0.0.1:18080/chart/', 0, 'eposter2027', 0, '', '', 'textdl2027', 0, '', '', '', 3600, 0, 0, 0, 0, '', 'http://127.0.0.1:18080/smart_gakkai/evaluation', 'http://127.0.0.1:18080/smart_gakkai/device_registration', 'http://127.0.0.1:18080/weather/index.html', '5a4bcfce-174e-4bac-a814-092e77f6b7e5', 5.0);

COMMIT;
