-- Annual reviews (issue 11). belong: the district (1 平顶山市, the city, oversees them all).
-- Companies 1 and 2 are wuye1's and wuye2's, committee 1 is yezhu1's. A company's sheet is its
-- items' scores for a year; last year's reviews are seeded.
CREATE TABLE review_company (
  id INT PRIMARY KEY,
  company_name VARCHAR(80) NOT NULL,
  qualification_number VARCHAR(40) NOT NULL,
  qualification_level VARCHAR(4) NOT NULL,
  belong VARCHAR(4) NOT NULL
);

INSERT INTO review_company (id, company_name, qualification_number, qualification_level, belong) VALUES
(1, '平顶山市安居物业服务有限公司', '豫建物2016001', '2', '2'),
(2, '平顶山市鹰城物业管理有限公司', '豫建物2016002', '3', '3'),
(3, '平顶山市卫东物业服务有限公司', '豫建物2016003', '1', '3'),
(4, '平顶山市湛河物业管理有限公司', '豫建物2016004', '4', '4'),
(5, '平顶山市新华物业服务有限公司', '豫建物2016005', '0', '2');

CREATE TABLE review_company_score (
  company_id INT NOT NULL,
  theyear VARCHAR(4) NOT NULL,
  item INT NOT NULL,
  source VARCHAR(10) NOT NULL,
  user_id INT NOT NULL
);

INSERT INTO review_company_score (company_id, theyear, item, source, user_id) VALUES
(2, CAST(YEAR(CURRENT_DATE) - 1 AS VARCHAR), 1, '2', 1),
(2, CAST(YEAR(CURRENT_DATE) - 1 AS VARCHAR), 2, '1.5', 1);

CREATE TABLE review_committee (
  id INT PRIMARY KEY,
  committee_name VARCHAR(80) NOT NULL,
  registration_number VARCHAR(40) NOT NULL,
  committee_version VARCHAR(20) NOT NULL,
  belong VARCHAR(4) NOT NULL
);

INSERT INTO review_committee (id, committee_name, registration_number, committee_version, belong) VALUES
(1, '建设路小区业主委员会', '卫业备2017001', '第一届', '3'),
(2, '光明路小区业主委员会', '新业备2017002', '第二届', '2'),
(3, '园林路小区业主委员会', '卫业备2017003', '第一届', '3');

CREATE TABLE review_committee_score (
  committee_id INT NOT NULL,
  theyear VARCHAR(4) NOT NULL,
  source VARCHAR(10) NOT NULL,
  opinion VARCHAR(200) NOT NULL,
  user_id INT NOT NULL
);

INSERT INTO review_committee_score (committee_id, theyear, source, opinion, user_id) VALUES
(1, CAST(YEAR(CURRENT_DATE) - 1 AS VARCHAR), '92', '运作规范', 9);
